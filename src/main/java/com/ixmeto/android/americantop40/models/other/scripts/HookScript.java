/*
 * Invokes a method chosen at run time by reflection. The class attribute names a class in this
 * scripts package, the method attribute names a method declared on it, and the optional paramValue
 * attribute supplies a String argument. Each call creates a new instance through the class's
 * no-argument constructor and passes the activity first. Every failure to find, build or call is
 * logged and not rethrown, and exec always reports true.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.managers.LogMgr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class HookScript extends Script
{
    
    private static final String CLASS_TAG = "HookScript";
    
    public static final String CLASS =  "class";
    public static final String METHOD = "method";
    public static final String PARAM_VALUE = "paramValue";

    public String getClassName()
    {
        return expandKey(CLASS);
    }
    
    public String getMethodName()
    {
        return expandKey(METHOD);
    }
    
    public String getParamValue()
    {
        return expandKey(PARAM_VALUE);
    }

    @Override
    public boolean exec(Activity activity, View view)
    {
        try
        {
            Class<?> cls = Class.forName("com.ixmeto.android.americantop40.models.other.scripts." + getClassName());
            
            String paramValue = getParamValue();
            if (cls != null)
            {
                Method method;
                // A non-null paramValue selects the (Activity, String) signature; otherwise the
                // target must declare a method taking only an Activity. getDeclaredMethod finds
                // only methods declared on that class itself, not inherited ones.
                if(paramValue != null)
                {
                    method = cls.getDeclaredMethod(getMethodName(), Activity.class, String.class);
                } else
                {
                    method = cls.getDeclaredMethod(getMethodName(), Activity.class);
                }
                if (method != null)
                {
                    if(paramValue != null)
                    {
                        method.invoke(cls.newInstance(), activity, paramValue);
                    }
                    else //NO Optional parameter value
                    {
                        method.invoke(cls.newInstance(), activity);
                    }
                }
            }
            
        } catch (InvocationTargetException e )
        {
            LogMgr.error(CLASS_TAG, getClassName() + ":" +  getMethodName() + " - " + e.toString());
            
        } catch (IllegalAccessException e )
        {
            LogMgr.error(CLASS_TAG, getClassName() + ":" +  getMethodName() + " - " + e.toString());
            
        } catch (Exception e)
        {
            LogMgr.error(CLASS_TAG, e);
        }
        
        return true;
    }



}
