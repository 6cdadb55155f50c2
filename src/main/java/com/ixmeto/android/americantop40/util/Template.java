package com.ixmeto.android.americantop40.util;

import android.text.TextUtils;
import android.util.Log;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.scripts.ESCustomHooks;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * These methods provide mechanisms for processing client-defined templates embedded in text.
 */
public class Template {
    
    private static final    String              CLASS_TAG                   = Template.class.getSimpleName();
    
    /**
     * The pattern matches "[[", then any run of characters other than square brackets, then "]]".
     * Nested brackets are never matched as one tag.
     */
    private static final    String              TEMPLATE_PATTERN            = "\\[\\[[^\\[\\]]*\\]\\]";
    /**
     * These names must match the real classes, because they are loaded by name and form part of
     * the cache key.
     */
    private static final    String              TEMPLATE_EXPANDER_CLASS     = "com.ixmeto.android.americantop40.util.TemplateExpander";
    private static final    String              TEMPLATE_FORMATTER_CLASS    = "com.ixmeto.android.americantop40.util.TemplateFormatter";
    private static final    String              CUSTOM_HOOKS_CLASS_PATH     = "com.ixmeto.android.americantop40.models.other.scripts.ESCustomHooks";
    private static final    String              COLON                       = ":";
    private static final    String              COLON_TAG                   = "[[colon]]";
    private static final    String              COLON_DOUBLE                = COLON + COLON;
    private static final    String              BAR                         = "|";
    private static final    String              BAR_ESCAPED                 = "\\" + BAR;
    private static final    String              BAR_TAG                     = "[[bar]]";
    private static final    String              BAR_DOUBLE                  = BAR + BAR;

    private static final    Pattern             pattern                     = Pattern.compile( TEMPLATE_PATTERN );
    
    // this map improves introspection performance
    private static final    HashMap<String,Integer> mReflectionMap          = new HashMap<String,Integer>();
    
    //------------------------------------------------------------------------------------------------------------------
    
    /**
     * Search for template text in the passed in string, process the template text and replace it 
     * with the results of the processing.
     * 
     * The template produced processes template text sections expanding the sections using reflection based on the content
     * of the template. The format of the templates would be similar to this  '[[tag: template_specific_argument]]'. 
     * If the template or any of its substitution pieces are invalid then an empty string will be used as a substitution.
     * 
     * @param text string that contains template information.
     * @return text after all of the template text sections have been replaced.
     */
    public static String expand( String text ) {
        return expand( text, null );
    }
    
    //------------------------------------------------------------------------------------------------------------------
    
    /**
     * Search for template text in the passed in string, process the template text and replace it 
     * with the results of the processing.
     * 
     * The template produced processes template text sections expanding the sections using reflection based on the content
     * of the template. The format of the templates would be similar to this  '[[tag: template_specific_argument]]'. 
     * If the template or any of its substitution pieces are invalid then an empty string will be used as a substitution.
     * 
     * @param text string that contains template information.
     * @param rowPosition position of the row being processed - passed on to the expanders.
     * @return text after all of the template text sections have been replaced.
     */
    public static String expand( String text, String rowPosition ) {
        String  expandedText    = text;
        
        // Null or empty input returns null, not the input string.
        if ( TextUtils.isEmpty( text ) ) {
            return null;
        }
        
        Matcher myMatcher = pattern.matcher( text );
        
        // Does the text contain template information?
        if ( text.contains( "[[" ) && text.contains( "]]" ) ) {
            
            // re-use the matches if possible
            if ( myMatcher == null ) {
                myMatcher = pattern.matcher( text );
            } else {
                myMatcher.reset( text );
            }
            
            if ( myMatcher.find( ) ) { // yes!
                
                int     lastEnd         = 0;
                
                StringBuilder textBuffer    = new StringBuilder( text );
                StringBuilder newText       = new StringBuilder( );
                String      innerText       = null;
                String      outerText       = null;
                String      formatterText   = null;
                String      argumentText    = null;
                boolean     hasColonTag     = false;
                String[]    formatters      = null;
                
                // parse out the tags and process them
                do {
                    
                    // strip the surrounding '[[' and ']]'
                    innerText = textBuffer.substring( myMatcher.start( ) + 2, myMatcher.end( ) - 2 );
                    
                    // A doubled colon is a literal colon. It is hidden behind a colon-free
                    // placeholder so the separator search below skips it, and then it is restored
                    // as a single colon. For example, "time:h::mm:upper" gives argument "h:mm" and
                    // formatter "upper". The expander name itself is not restored.
                    hasColonTag = innerText.contains( COLON_DOUBLE );
                    
                    if ( hasColonTag ) {
                        innerText = innerText.replace( COLON_DOUBLE, COLON_TAG );
                    }
                    
                    // separate the sub-sections
                    int firstColonIndex = innerText.indexOf( COLON );
                    
                    // is there a colon in the inner text?
                    if ( firstColonIndex != -1 ) { // yes!
                        // The argument runs from the first to the last colon, so single colons
                        // inside it are kept. For example, "a:b:c:d" gives argument "b:c" and
                        // formatter text "d". A formatter list therefore cannot contain a single
                        // colon.
                        int     secondColonIndex    = innerText.lastIndexOf( COLON );
                        
                        // separate the pieces (expander and optional zero, one or more formatters)
                        outerText       = innerText.substring( 0, firstColonIndex );
                        
                        // are the pieces unique in the inner text - they could be the same
                        if ( secondColonIndex != firstColonIndex ) { // yes!
                            argumentText    = innerText.substring( firstColonIndex + 1, secondColonIndex );
                            formatterText   = innerText.substring( secondColonIndex + 1 );
                        } else { // no!
                            argumentText    = innerText.substring( firstColonIndex + 1 );
                            formatterText   = null;
                        }
                        
                        // replace all 'double colons' if needed
                        if ( hasColonTag ) {
                            if ( argumentText != null ) {
                                argumentText    = argumentText.replace( COLON_TAG, COLON );
                            }
                            
                            if ( formatterText != null ) {
                                formatterText   = formatterText.replace( COLON_TAG, COLON );
                            }
                        }
                        
                        // perform the expansion
                        expandedText    = expandText( argumentText, outerText, rowPosition );
                        
                        // are there any formatters to apply?
                        if ( !TextUtils.isEmpty( formatterText ) && ( expandedText != null ) ) { // yes!
                            
                            // parse the formatter text
                            formatters = splitFormatter( formatterText );
                            
                            for ( String formatter : formatters ) { // step thru the formatters
                                
                                // apply each formatter in turn - they work on the expanded text passing the results to the next
                                expandedText    = formatText( expandedText, formatter.trim( ) );
                                
                            } // end for each formatter
                            
                        } // end if there are formatters
                        
                    } else { // no!
                        // A tag without any colon is replaced by an empty string.
                        expandedText    = "";
                    } // end if substring has a ':'
                    
                    // Replace the tagged string with the expanded string
                    newText.append( textBuffer.substring( lastEnd, myMatcher.start( ) ) );
                    
                    // If the expanded string is not null then add the expaded string.  If it is null then only the
                    // text that is not within the template will be used.
                    
                    // was expansion successful?
                    if ( expandedText != null ) { // yes!
                        
                        newText.append( expandedText );
                        
                    } // end if expndedText was not null
                    
                    lastEnd = myMatcher.end( );
                    
                } while ( myMatcher.find( ) );
                
                // add the last piece of the string.
                newText.append( textBuffer.substring( lastEnd, textBuffer.length( ) ) );
                
                // Set the expanded text to the text built from all of the processed tags.
                expandedText = newText.toString( );
                
                // The verbose log is skipped whenever the result contains "</html".
                if ( LogMgr.isLoggable( Log.VERBOSE ) && ( newText.indexOf( "</html" ) == -1 ) ) {
                    LogMgr.verbose( CLASS_TAG, String.format( "expand: %s = %s", text, expandedText ) );
                }
                
            } // end if find found a pattern
            
        } // end if the text contains template markers
        
        return expandedText;
    }
    
    //------------------------------------------------------------------------------------------------------------------
    
    /**
     * This method uses reflection to expand the text as specified by an expander class and its method.
     * 
     * @param argumentText text associated with this expand operation.
     * @param expanderText is the type of expansion that this operation will preform.
     * @param text is the row position passed on as the second argument of the expansion method.
     * @return the expanded text.
     */
    private static String expandText( String argumentText, String expanderText, String text ) {
        String  expandedText    = argumentText;
        
        // The trimmed expander name is the method name. A null rowPosition selects the
        // one-argument method (argument). Otherwise the two-argument method (argument,
        // rowPosition) is used.
        expandedText    = runReflection( TEMPLATE_EXPANDER_CLASS, TemplateExpander.class, 
                expanderText.trim( ), expandedText, text );
        
        return expandedText;
    }
    
    //------------------------------------------------------------------------------------------------------------------
    
    /**
     * This method applies the formatText code to the expand text as specified by its formatter text.
     * 
     * @param expandedText text to process with formatter
     * @param formatterText text defining the formatter to use
     * @return expandedText formated using formatterText
     */
    private static String formatText( String expandedText, String formatterText ) {
        String  outerText       = formatterText;
        String  argumentText    = null;
        int     spaceIndex      = formatterText.indexOf( " " );
        
        String formattedText = null;
        // The first space separates the formatter name from its argument. For example, "truncate
        // 10" calls truncate(value, "10"). Without a space the argument is null, so a one-argument
        // method is looked up.
        if ( spaceIndex != -1 ) {
            
            outerText       = formatterText.substring( 0, spaceIndex );
            argumentText    = formatterText.substring( spaceIndex + 1 );
            formattedText = runReflection( TEMPLATE_FORMATTER_CLASS, TemplateFormatter.class, 
                    outerText, expandedText, argumentText );
            
        } else {

            formattedText = runReflection( TEMPLATE_FORMATTER_CLASS, TemplateFormatter.class, 
                    outerText, expandedText, argumentText );
            
        }
        
        return formattedText;
        
    }
    
    //------------------------------------------------------------------------------------------------------------------
    
    /**
     * This method breaks the formatter text into an array of formatters to apply the incoming text.
     * 
     * @param formatterText text describing the list of formatters to apply.
     * @return list of individual formatters.
     */
    private static String[] splitFormatter( String formatterText ) {
        String[] formatters;
        
        // A doubled bar is a literal bar inside a formatter. For example, "replace a||b|upper"
        // yields "replace a|b" and "upper".
        if ( formatterText.contains( BAR_DOUBLE ) ) { // are there any '||' in the formatterText?!
            String escapedText  = formatterText.replace( BAR_DOUBLE, BAR_TAG );
            
            ArrayList<String> myFormatters    = new ArrayList<String>( );
            
            // split takes a regular expression, so the bar must be escaped. Trailing empty entries
            // are dropped by String.split.
            String[] workFormatterArray = escapedText.split( BAR_ESCAPED );
            
            for ( String formatter : workFormatterArray ) { // step thru the formatters
                
                myFormatters.add( formatter.replace( BAR_TAG, BAR ) );
                
            } // end for each formatter
            
            formatters  = myFormatters.toArray( new String[ 0 ] );
            
        } else if ( formatterText.contains( BAR ) ) { // is there more than one formatter in the formatterText?!
            // break out the formatters
            formatters    = formatterText.split( BAR_ESCAPED );
            
        } else {
            
            formatters    = new String[ ] { formatterText };
            
        } // end if there are more formatters
        
        return formatters;
    }
    
    //------------------------------------------------------------------------------------------------------------------
    
    /**
     * This method uses reflection invoke the method with the requested tag string and value/specifier string as parameters.
     * 
     * @param className name of the class to investigate.
     * @param methodName name of the method to look up.
     * @param text value associated with this expand operation.
     * @param argumentText is a parameter that service supplies to methods.
     * @return string from reflection intropection.
     */
    private static String runReflection( String className, final Class customHookNestedClass, 
            String methodName, String text, String argumentText ) {
        
        // Every failure path returns this value. For an expander that is the argument text itself,
        // and for a formatter it is the value being formatted, so that value passes through
        // unchanged.
        String  expandedText    = text;
        
        final   int CURRENT_PACKAGE             = 0;
        final   int CUSTOMHOOK_NESTED           = 1;
        final   int CUSTOMHOOK_DEPRECATED       = 2;
        final   int DOES_NOT_EXIST              = 3;
        
        Class   c; // reflected class for this method
        Method  m = null; // reflected method
        Integer reflectionPosition;
        
        try {
            
            // The cache key is className plus methodName with no separator, and it does not
            // include the argument count. The stored value records where the method was last
            // found, so later calls go straight to that place.
            reflectionPosition  = mReflectionMap.get( className + methodName );
            
            // have we verified that this method exists or not?
            if ( ( reflectionPosition == null ) || ( reflectionPosition != DOES_NOT_EXIST ) ) { // no!
                
                // get the reflection class - can this class be loaded?
                c = Class.forName( className );
                
                // was a class found?
                if ( c != null ) { // yes!
                    
                    Class[] g;
                    
                    // one or two arguments?
                    if ( argumentText == null ) { // one
                        
                        g = new Class[ ] { String.class };
                        
                    } else { // two
                        
                        g = new Class[ ] { String.class, String.class };
                        
                    }  // end if one or two added
                
                    // if a reflection profile does not exist then find the method
                    if ( ( reflectionPosition == null ) || ( reflectionPosition == CURRENT_PACKAGE ) ) { // yes!
                        
                        // lookup the method
                        try {
                            
                            // within this package ???
                            m = c.getDeclaredMethod( methodName, g );
                            
                            // store the reflection profile so future lookups will be faster
                            mReflectionMap.put( className + methodName, CURRENT_PACKAGE );
                            
                        } catch ( NoSuchMethodException e ) {} // if the method was not found, ignore since other lookups will be accomplished
                        
                    } // end if we don't know where the method is
                    
                    // was the method found?
                    if ( m == null ) { // no!
                        
                        Class[] ngs;
                        
                        // Look for a custom hook?
                        if ( reflectionPosition == null || reflectionPosition == CUSTOMHOOK_NESTED
                                || reflectionPosition == CUSTOMHOOK_DEPRECATED ) {
                        
                            ngs = ESCustomHooks.class.getDeclaredClasses( );
                            
                            // look for the inner class and extract
                            for ( int i = 0; i < ngs.length; i++ ) { // find the nested class
                                
                                if ( customHookNestedClass.getSimpleName( ).equals( ngs[ i ].getSimpleName( ) ) ) {
                                    c   = ngs[ i ]; // reassign
                                    
                                    try {
                                        m   = c.getDeclaredMethod( methodName, g ); // reassign
                                        
                                        mReflectionMap.put( className + methodName, CUSTOMHOOK_NESTED );
                                        
                                        break;
                                    } catch ( @SuppressWarnings("unused") NoSuchMethodException nsme ) {
                                        
                                        // fall back to a method declared directly on ESCustomHooks
                                        m   = Class.forName( CUSTOM_HOOKS_CLASS_PATH ).getDeclaredMethod( methodName, g );
                                        
                                        mReflectionMap.put( className + methodName, CUSTOMHOOK_DEPRECATED );
                                        break;
                                    }
                                    
                                } // end if we found the class
                                
                            } // end for each nested class
                            
                        } // end if there is no reflection profile or we already know that result came from ESCustomhooks
                        
                    } // end if the method was not found
                    
                    // is the method good to use?
                    if ( m != null ) { // yes!
                        
                        // extract the reflected value
                        if ( argumentText == null ) { 
                            
                            expandedText = (String) m.invoke( null, text ); 
                            
                        } else { // there is a value
                            
                            expandedText = (String) m.invoke( null, text, argumentText );
                            
                        }  // end if value
                        
                    } else { // no!
                        
                        // reflection profile not found
                        mReflectionMap.put( className + methodName, DOES_NOT_EXIST );
                        
                    } // end if method was found
                    
                } // end if class found
                
            } // end if no reflection profile
            
        } catch ( NoSuchMethodException e ) {
            // Ad hoc builds do not cache failures, so a failing method is looked up and retried on
            // every call. Other builds disable the key for the rest of the process.
            if ( !AppResource.getInstance( ).isAdHocBuild( ) ) {
                mReflectionMap.put( className + methodName, DOES_NOT_EXIST );
            }
            String msg = String.format( "NoSuchMethodException: %s: %s: %s", className, methodName, e.toString( ) );
            LogMgr.warn( CLASS_TAG, msg );
            
        } catch ( InvocationTargetException e ) {
            // An exception thrown inside an existing expander or formatter also marks it
            // DOES_NOT_EXIST. Outside ad hoc builds it is then never invoked again in this
            // process.
            if ( !AppResource.getInstance( ).isAdHocBuild( ) ) {
                mReflectionMap.put( className + methodName, DOES_NOT_EXIST );
            }
            String msg = String.format( "InvocationTargetException: %s: %s: %s: %s : %s", className, methodName, text, 
            		argumentText, Log.getStackTraceString( e ) );
            LogMgr.error( CLASS_TAG, msg );
            
        } catch ( IllegalAccessException e ) {
            if ( !AppResource.getInstance( ).isAdHocBuild( ) ) {
                mReflectionMap.put( className + methodName, DOES_NOT_EXIST );
            }
            LogMgr.error( CLASS_TAG, "IllegalAccessException:" + methodName + " - " + e.toString( ) );
            
        } catch ( Exception e ) {
            if ( !AppResource.getInstance( ).isAdHocBuild( ) ) {
                mReflectionMap.put( className + methodName, DOES_NOT_EXIST );
            }
            LogMgr.error( CLASS_TAG, e );
            
        }
        
        return expandedText;
        
    }

}
