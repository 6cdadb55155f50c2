package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.ixmeto.android.americantop40.models.other.ToDoItem;
import com.ixmeto.android.americantop40.util.Util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddToDoItemScript extends Script
{

    @Override
    public String getType()
    {
        return "todo_add";
    }

    @Override
	public boolean exec(Activity activity, View view)
	{
        String text = getText();
        String pattern = getPattern();

        ArrayList<String> items = getItemNamesWithText(text, pattern);
        for(String name : items)
        {
            name = name.trim();
            if (name.length() > 0)
            {
                ToDoItem toDo = new ToDoItem();
                toDo.setName(name);
                toDo.setTag(getTag());
                toDo.save();
            }
        }
        
        return true;
    }
    
    private String getText()
    {
        String text = expandKey("text");
        text = Util.blankIfNull(text);

        return text;
    }
    
    private String getTag()
    {
        String tag = expandKey("tag");
        tag = Util.blankIfNull(tag);

        return tag;
    }
    
    private String getPattern()
    {
        String pattern = expandKey("pattern");
        pattern = Util.blankIfNull(pattern);

        return pattern;
    }
    
    /**
     * For example, text "a, b" with pattern "([^,]+)" yields "a" and " b", which exec trims to "a"
     * and "b". A non-empty pattern must compile and have at least one capturing group, since
     * m.group(1) is read for every match.
     */
    private ArrayList<String> getItemNamesWithText(String text, String pattern)
    {
        ArrayList<String> items = new ArrayList<String>();

        if (TextUtils.isEmpty(pattern))
        {
            items.add(text);

        } else
        {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(text);
            while (m.find())
            {
                items.add(m.group(1));
            }
        }

        return items;
    }

}
