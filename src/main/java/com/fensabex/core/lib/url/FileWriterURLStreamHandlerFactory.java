package com.fensabex.core.lib.url;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Serves "file" URLs with a connection that can be written to as well as read, so that units can
 * write to the file an URLPort names. Every other protocol keeps the JDK's own handler.
 */
public class FileWriterURLStreamHandlerFactory implements URLStreamHandlerFactory {

    private static final String FILE_PROTOCOL = "file";

    @Override
    public URLStreamHandler createURLStreamHandler(String _protocol) {
        if (!FILE_PROTOCOL.equals(_protocol)) {
            // Null makes java.net.URL use the JDK's own handler for this protocol.
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL _url) {
                return new FileWriterURLConnection(_url);
            }
        };
    }

    private static class FileWriterURLConnection extends URLConnection {

        FileWriterURLConnection(URL _url) {
            super(_url);
        }

        private Path path() throws IOException {
            try {
                // URLs that form no file URI of the default file system, such as ones with a host,
                // end up as IOException.
                return Paths.get(getURL().toURI());
            } catch (URISyntaxException | IllegalArgumentException e) {
                throw new IOException("not a local file: " + getURL(), e);
            }
        }

        @Override
        public void connect() {
            // Opens nothing; each stream opens the file on its own.
            connected = true;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            return Files.newInputStream(path());
        }

        /**
         * Creates the file, or replaces what it held.
         */
        @Override
        public OutputStream getOutputStream() throws IOException {
            connect();
            // Default options create or truncate the file; the parent folder must already exist,
            // and doOutput is not checked.
            return Files.newOutputStream(path());
        }
    }
}
