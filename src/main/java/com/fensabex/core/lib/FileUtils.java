package com.fensabex.core.lib;

import com.fensabex.core.lib.trees.TreeNode;
import com.fensabex.core.workflow.model.Workflow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URISyntaxException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;
import org.eclipse.jdt.annotation.NonNull;

/**
 * static helper class for file accesses
 * copying and walking folder trees
 */
public final class FileUtils {

	/**
	 * Set once by the static initializer below; stays "" when the location of the class's code
	 * source cannot be found or parsed.
	 */
	public static String appHome = "";
	
	static {
		// Stays null on any failure, so appHome keeps its empty default and no later step runs.
		Path plugins_jar_location = null;
		CodeSource code_source = FileUtils.class.getProtectionDomain().getCodeSource();
		if (code_source != null) {
			try {
				// The parent of the JAR (or class folder) holding this class; a URI is needed so
				// that escaped characters such as %20 become a real path.
				plugins_jar_location = Paths.get(code_source.getLocation().toURI()).getParent();
			} catch (URISyntaxException e) {
				Logging.logException("Could not parse the URI of composer jar location'"
						+ code_source.getLocation() + "; ", e);
			}
		} else {
			Logger.getRootLogger().warn(
					"Could not determine location of workflow-composer JAR. Relative plugin paths will be ignored.");
		}
		
		if (plugins_jar_location != null) {			
			// One level above the JAR's folder; resolve("../") is not normalized, so appHome keeps
			// a literal ".." segment.
			plugins_jar_location = plugins_jar_location.resolve("../");
			appHome = plugins_jar_location.toString();
		}
		
	}
	
    /**
     * System dependent line separator. <code>System.getProperty("line.separator")</code>
     */
    public static final String	NEWLINE = System.getProperty("line.separator");

    /*
     * file size formatting
     */
	public static final String	SIZE_BYTE_FORMAT = "%d B";
	public static final String	SIZE_KB_FORMAT = "%.1f KB";
	public static final String	SIZE_MB_FORMAT = "%.1f MB";
	public static final String	SIZE_GB_FORMAT = "%.1f GB";

	public static final long	SIZE_KB = 1024;
	/**
	 * 1024 * 1024 = 1048576 bytes.
	 */
	public static final long	SIZE_MB = SIZE_KB*SIZE_KB;
	public static final long	SIZE_GB = SIZE_MB*SIZE_KB;

	public static final double	DIV_KB = 1024.0;
	/**
	 * Double divisors so that sizes are shown with one decimal instead of truncated integers.
	 */
	public static final double	DIV_MB = SIZE_KB*DIV_KB;
	public static final double	DIV_GB = SIZE_MB*DIV_KB;
	
	/**
	 * Generates the string for the given file size.<br>
	 * <code>SIZE_BYTE_FORMAT</code>, <code>SIZE_KB_FORMAT</code>,
	 * <code>SIZE_MB_FORMAT</code> and <code>SIZE_GB_FORMAT</code>.
	 * @param _size the size in bytes
	 * @return the file size as a {@link String}
	 */
	public static String getSizeString(long _size) {
		String sizeString = null;

		// Thresholds are strict: 1023 gives "1023 B", 1024 gives "1.0 KB", 1572864 gives "1.5 MB".
		if (_size < SIZE_KB) {
			sizeString = String.format(SIZE_BYTE_FORMAT,_size);
		} else if (_size < SIZE_MB) {
			sizeString = String.format(SIZE_KB_FORMAT,_size/DIV_KB);
		} else if (_size < SIZE_GB) {
			sizeString = String.format(SIZE_MB_FORMAT,_size/DIV_MB);
		} else {
			sizeString = String.format(SIZE_GB_FORMAT,_size/DIV_GB);
		}

		return sizeString;
	}
	
	/**
	 * Reads the text from the given stream line by line. The stream is not closed.
	 *
	 * @param _stream the stream from which the text is read.
	 * @param _string the text returned if nothing was read
	 * @return the text read, each line terminated by "\n", or <code>_string</code> if empty
	 * @throws IOException if reading fails
	 */
	public static String readTextStream(@NonNull InputStream _stream, String _string) throws IOException {
		
		// Uses the platform default charset; every line break, including a missing final one,
		// becomes a single "\n".
		BufferedReader br = new BufferedReader(new InputStreamReader(_stream));
		StringBuilder sb = new StringBuilder();
		String line = null;
		
		while ((line = br.readLine()) != null) {
		    sb.append(line).append("\n");
		}
		
		String sb_string = sb.toString();
		
		// sb_string is never null; empty means the stream had no characters at all, while a single
		// blank line still yields "\n".
		if (sb_string == null || sb_string.isEmpty())
			return _string;

		return sb_string;
	}
	
	/**
	 * Reads the text from the given stream line by line. The stream is not closed.
	 * 
	 * @param _stream the stream from which the text is read.
	 * @return the text read, or <code>null</code> if nothing was read
	 * @throws IOException if reading fails
	 */
	public static String readTextStream(@NonNull InputStream _stream) throws IOException {
		return readTextStream(_stream,null);
	}
	
	/**
	 * getFileExtension returns the file extension <code>ext</code>
	 * from the file with the given filename <code>filename</code>
	 * delimited by the last full stop in the filename.
	 * <code>ext</code> returns "" if <code>filename</code> does not
	 * have an extension.
	 * 
	 * @param filename filename
	 * @return string of file extension
	 */
	public static String getFileExtension(String filename) {
		// i > 0 skips a leading dot, so ".profile" has no extension; "a." gives "" and "a.tar.gz"
		// gives "gz".
		int i = filename.lastIndexOf('.');
		  
		if (i > 0 && i > filename.lastIndexOf('/') && i > filename.lastIndexOf(File.separatorChar)) {
			return filename.substring(i+1);
		}
		return "";
	}
	
	/**
	 * getFileExtensionLowerCase returns the lower case of the file
	 * extension <code>ext</code>
	 * delimited by the last full stop in the filename.
	 * <code>ext</code> returns "" if <code>filename</code> does not
	 * have an extension.
	 * 
	 * @param filename filename
	 * @return string of file extension
	 */
	public static String getFileExtensionLowerCase(String filename) {
		// Lowercased in the default locale.
		return getFileExtension(filename).toLowerCase();
	}

	/**
	 * getNameOfFile returns the pure filename of the full filename <code>filestr</code>
	 * delimited by the last full stop in the filename
	 * @param filestr filename
	 * @return the file name without folder and extension, "" if it has no extension
	 */
	
	public static String getNameOfFile(String filestr) {
		String out = "";
		
		File file = new File(filestr);
		String filename = file.getName();
		
		// Unlike getFileExtension, a leading dot counts here: ".profile" gives "" and "a.tar.gz"
		// gives "a.tar".
		int pIndex = filename.lastIndexOf('.');
		
		if(!filename.isEmpty() && pIndex != -1)
			out = filename.substring(0, pIndex);
		
		return out;
	}
	
	/**
	 * isValidFilename checks whether <code>fname</code> given as a
	 * String contains the valid path to a file
	 * 
	 * @param fname filename
	 * @return <code>true</code> if <code>fname</code> contains a valid filename
	 * otherwise <code>false</code>
	 */

	public static boolean isValidFilename(String fname) {
		
		if(fname == null || fname.isEmpty()) {
			return false;
		}
		
		Path checkpath = Paths.get(fname);
		
		// Both checks follow symbolic links; a path that cannot be parsed throws
		// InvalidPathException instead of returning false.
		if(checkpath.toFile().exists() &&
				Files.isRegularFile(checkpath)) {
			return true;
			
		}
		
		return false;
	}
	
	/**
	 * isValidFoldername checks whether <code>fname</code> given as a
	 * String contains the valid path to a directory
	 * 
	 * @param fname filename
	 * @return <code>true</code> if <code>fname</code> contains a valid directory path
	 * otherwise <code>false</code>
	 */
	public static boolean isValidFoldername(String fname) {
		
		if(fname == null || fname.isEmpty()) {
			return false;
		}
			
		Path checkpath = Paths.get(fname);
		
		if(checkpath.toFile().exists() &&
				Files.isDirectory(checkpath)) {
			return true;
		}
		return false;
	}
	
	/**
	 * extendFilenameWithTimestamp adds current millisecond time stamp to 
	 * filenameusing the filenames extension 
	 * 
	 * @param fname filename
	 * @return the filename extended with the date time stamp, for example:
	 * toExtendName.txt is turned into toExtendName-1623002036882.txt
	 */
	public static String extendFilenameWithTimestamp(String fname) {
		// A name without a dot yields "-<millis>." because the name part is "" and the extension
		// is "", and the folder part of fname is dropped.
		String toExt = getFileExtension(fname);
		String toName = getNameOfFile(fname);
		return toName + "-" + System.currentTimeMillis() + "." + toExt;
	}
	
	public static String extendFilenameWithDateTime(String fname) {
		String toExt = getFileExtension(fname);
		String toName = getNameOfFile(fname);
		
		// The month name follows the default locale, for example "06_Jun_2021_14_05_09".
		SimpleDateFormat formatter = new SimpleDateFormat("dd_MMM_yyyy_HH_mm_ss"); 
		String toDate = formatter.format(new Date(System.currentTimeMillis()));
		
		return toName + "-" + toDate + "." + toExt;
	}
	
	/**
	 * extendFilenameWithString adds an additional String to a filename using the filenames extension 
	 * 
	 * @param fname filename
	 * @param add is added to the name before the extension, for example:
	 * add="_add", toExtendName.txt is extended to toExtendName_add.txt
	 * @return String with added add between name and extension
	 */
	public static String extendFilenameWithString(String fname, String add) {
		String toExt = getFileExtension(fname);
		String toName = getNameOfFile(fname);
		return toName + add + "." + toExt;
	}
	
	/**
	 * isValidDirectory checks whether <code>dname</code> given as a
	 * String contains the valid path to a directory
	 * 
	 * @param dname directory name
	 * @return <code>true</code> if <code>dname</code> contains a valid directory name
	 * otherwise <code>false</code>
	 */
	public static boolean isValidDirectory(String dname) {
		
		if(dname == null || dname.isEmpty()) {
			return false;
		}

		Path checkpath = Paths.get(dname);
		
		// Same result as isValidFoldername; Files.exists is used here instead of File.exists.
		if (Files.exists(checkpath) && Files.isDirectory(checkpath)) {
			return true;
		}
		return false;
	}
	
    /**
     * Checks, whether the file object points to a completely written file. For directories, <code>true</code> is always returned.
     * Empty files, files modified within the last <code>_timeout</code> ms and files that cannot be opened
     * are considered not completely written.
     *
     * @param file the file object to check
     * @param _timeout the age of the file in ms a file needs to be left alone to be considered complete
     * @return true, if the file is a dir or completely written, else false
     */
	public static boolean isEntirelyWritten(File file, long _timeout) {

		if (file.isDirectory()) {
			return true;
		}
		
		// Opening the file for reading also checks that the file is readable; an open failure or
		// any other exception counts as not written.
		try (RandomAccessFile stream = new RandomAccessFile(file, "r")) {
			/* empty file will not be used as input */
			if (stream.length() == 0) {
				return false;
			}
			
			return isOlderThan(file, _timeout);
			
		} catch (Exception errmsg) {
			Logging.info("File " + file.getName() + " not completely written, "+ errmsg.getMessage());
			return false;
		} 
	}
	
	  /**
     * Checks, whether the file is older than a specified amount of ms.
     *
     * @param file the file object to check
     * @param _timeout the age the file needs at least to be older, to be considered older
     * @return true, if the file last change is older than _timeout, else false
     */
    public static boolean isOlderThan(File file, long _timeout) {
		long lastModified = file.lastModified();
		long now = System.currentTimeMillis();
		
		// For example, with a timeout of 5000 ms the file must have last changed at least 5 s ago.
		// lastModified() is 0 for a missing file, so a missing file always counts as old.
		long time2compare = now - _timeout;

		return lastModified <= time2compare;
    }
    
    /**
     * Ensures that the given path will use a format supported by the current OS. If the given path starts
     * with a slash, it is assumed to be already a local path and is returned unmodified. If the given path
	 * starts with a tilde, the tilde is substituted with the path to the user's home folder.
     * If a workflow object with a project location is given, a relative path is resolved against
     * the folder of the project location, else it will be returned unmodified.
     *
     * @param _path the path to check
     * @param _workflow workflow to get project path from, may be null
     * @return OS-compatible representation of _path
     */
    public static String checkPath(String _path, Workflow _workflow) {

		String filePath = _path;

		// leave path untouched, if it has local notation
		if (_path.isEmpty() || filePath.startsWith("/") || filePath.startsWith(File.separator)) {
			return _path;
		}

		// leave path untouched for URLs and absolute paths with a drive or scheme prefix
		if (filePath.contains("://") || filePath.contains(":" + File.separator)) {
			return filePath;
		}

		// if the user home folder is targeted at, substitute the tilde for it
		if (filePath.startsWith("~/") || filePath.startsWith("~" + File.separator)) {
			// Only the first tilde is replaced; user.home is quoted, since it may contain
			// characters such as "\" or "$" that replaceFirst would interpret.
			filePath =  filePath.replaceFirst( "~", Matcher.quoteReplacement( System.getProperty( "user.home" ) ) );
		} else if (_workflow != null && _workflow.getProject().hasLocation()) {
			// if the local notation is relative to the project path,
			// add it to the local path of the project location
			filePath = _workflow.getProject().getLocation().getAbsoluteFile().getParent() + File.separator + filePath;
		}

		return filePath;
    }
    
    /**
     * Depth-first search; directories are never added themselves and are never filtered, only
     * files are. listFiles returns null for non-directories and I/O errors, so those are skipped.
     */
    private static void iterateFiles(File _dir, FileFilter _filter, ArrayList<File> _resultFiles) {
    	File files_in_dir[] = _dir.listFiles();
    	if (files_in_dir != null) {
	    	for (File file : files_in_dir) {
	    		if (file.isDirectory()) {
	    			// Follows symbolic links to directories, so a link cycle recurses without end.
	    			iterateFiles(file, _filter, _resultFiles);
	    		} else {
	    			if (_filter == null || _filter.accept(file))
	    				_resultFiles.add(file);
	    		}
	    	}
    	}
    }
    
    public static File[] iterateFiles(String _startFolder, FileFilter _filter) {
    	ArrayList<File> source_files = new ArrayList<File>();
    	iterateFiles(new File(_startFolder),_filter,source_files);
    	
    	File[] files = new File[source_files.size()];
    	return source_files.toArray(files);
    }
    
    
    /**
     * Every directory gets a node even when the filter rejects all of its files, so empty branches
     * can remain.
     */
    private static void iterateFileTree(File _dir, FileFilter _filter, TreeNode<File> _resultTree) {
    	File files_in_dir[] = _dir.listFiles();
    	if (files_in_dir != null) {
	    	for (File file : files_in_dir) {
	    		TreeNode<File> file_node = null;
	    		if (file.isDirectory()) {
	    			file_node = _resultTree.addChild(file);
	    			iterateFileTree(file, _filter, file_node);
	    		} else {
	    			if (_filter == null || _filter.accept(file))
	    				_resultTree.addChild(file);
	    		}
	    	}
    	}
    }
    
    /**
     * Returns a tree of file nodes. The nodes correspond to their Files directly. That means, calling getObject()
     * on them returns the actual file. The structure of this tree reflects the one of the filesystem.
     * @param _startFolder the path to the folder to start reading from
     * @param _filter a filter to reject some type of files
     * @return the file tree according to the filesystem
     */
    public static TreeNode<File> iterateFileTree(String _startFolder, FileFilter _filter) {
    	// The root node is created even if the folder does not exist; the tree then has no
    	// children.
    	File root_file = new File(_startFolder);
    	TreeNode<File> file_tree = new TreeNode<File>(root_file);
    	iterateFileTree(root_file,_filter,file_tree);
    	return file_tree;
    }

    /**
     * Copies a complete source directory tree to a certain path.
     * @param _src the source folder to copy
     * @param _target the target folder to copy the content of _src to
     * @param _keep if true, the folder structure of the source folder will be added
     * to the target folder
     * @throws IOException if an I/O error occurs
     */
	public static void copyDirectory(Path _src, Path _target, boolean _keep) throws IOException {
		// Following links means link targets are copied as content; Integer.MAX_VALUE removes the
		// depth limit.
		EnumSet<FileVisitOption> opts = EnumSet.of(FileVisitOption.FOLLOW_LINKS);
		TreeCopier tc = new TreeCopier(_src, _target, _keep);
		Files.walkFileTree(_src, opts, Integer.MAX_VALUE, tc);
	}
	

}
