package com.fensabex.core.workflow.model;

import com.fensabex.core.workflow.model.var.StringVar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides methods to replace variables occurrences with their values.
 */
public enum ProjectWorkflowVariables
{
    /**
     * No constants; the enum only serves as a non-instantiable holder of static helpers.
     */
    ;


    /**
     * Project variables: $variableName$
     */
    private static final Pattern projectVariablePattern = Pattern.compile("\\$(.*?)\\$");


    /**
     * Workflow variables: $$variableName$$
     */
    private static final Pattern workflowVariablePattern = Pattern.compile("\\$\\$(.*?)\\$\\$");

    private static final String PASSWORD_BULLETS = "•••••";

    /**
     * Functional interface for the variable retrieval methods of Project / Workflow, which both have a public method "Variable getVariable (String)"
     */
    @FunctionalInterface
    private interface VariableFinder
    {
        /**
         * @param variableName The name of the variable
         * @return The variable, or null if there is none with this name
         */
        Variable<?> find (final String variableName);
    }


    /**
     * Replaces every match of the pattern whose captured name resolves to a variable; matches with
     * no variable are kept verbatim by appendTail/appendReplacement skipping them.
     */
    private static String replace (final Pattern pattern,
                                   final VariableFinder finder,
                                   final String search,
                                   final boolean inQuotes)
    {
        final Matcher m = pattern.matcher(search);
        final StringBuffer b = new StringBuffer(search.length());
        while (m.find())
        {
            // m.group(0) contains the full match (i.e. $variableName$)
            // m.group(1) now contains the text inside the match, thus only the variable name (i.e. variableName)
            final Variable<?> var = finder.find(m.group(1));
            if (var != null)
            {
                String value = var.getStringValue();
                //Obscure Password output
                if(var instanceof StringVar && ((StringVar) var).getIsPassword())
                {
                    // Password strings are masked in the output regardless of their real value.
                    value = PASSWORD_BULLETS;
                }
                if (inQuotes)
                {
                    // quoteReplacement stops '$' or '\' inside a value from being read as group
                    // references by appendReplacement.
                    m.appendReplacement(b, Matcher.quoteReplacement("\"" + value + "\""));
                }
                else
                {
                    m.appendReplacement(b, Matcher.quoteReplacement(value));
                }
            }
        }
        m.appendTail(b);
        return b.toString();
    }


    private static String replaceProjectVariables (final Project project, final String search, final boolean inQuotes)
    {
        return replace(projectVariablePattern, (name) -> project.getVariable(name), search, inQuotes);
    }


    private static String replaceWorkflowVariables (final Workflow workflow, final String search, final boolean inQuotes)
    {
        return replace(workflowVariablePattern, (name) -> workflow.getVariable(name), search, inQuotes);
    }


    /**
     * Replaces all variables with their value, while workflow variables have priority over the project variables
     *
     * @param workflow The workflow
     * @param search   The string that may contain some variables
     * @param inQuotes Indicate whether the replaced value shall be put in quotes or not
     * @return The string where all variables are replaced by their values
     */
    public static String replaceVariables (final Workflow workflow, final String search, final boolean inQuotes)
    {
        // Project pass runs first on "$$name$$" too: the lazy pattern captures the empty text
        // between "$$", so an unknown empty name leaves the workflow markers intact for the second
        // pass.
        String result = replaceProjectVariables(workflow.getProject(), search, inQuotes);
        result = replaceWorkflowVariables(workflow, result, inQuotes);
        return result;
    }
}
