/*
 * Keeps a process-wide registry of the scripts to run for each event, keyed by event method name.
 * addEventScript builds Script objects from attribute maps through Script.getScriptWithDict. It
 * drops empty maps, null results and any map whose loading throws, and registers the list only if
 * at least one script survives. getEventScript returns that list, or null before any registration
 * or for an unknown name.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ESEventScripts
{
	private static final String TAG = ESEventScripts.class.getSimpleName();
	private static Map<String, ArrayList<Script>> mEventScripts;

	public static ArrayList<Script> getEventScript(String methodName) throws Exception
	{
		return mEventScripts != null ? mEventScripts.get(methodName) : null;
	}

	public static void addEventScript(String methodName, List<Map<String,String>> scriptList)
	{
		if (mEventScripts == null)
		{
			mEventScripts = new HashMap<String, ArrayList<Script>>();
		}

		ArrayList<Script> scripts = new ArrayList<Script>();
		
		for (Map<String, String> attributesMap : scriptList)
		{
			if (attributesMap.size() > 0)
			{
				try
				{
					Script script = Script.getScriptWithDict(attributesMap);
					if (script != null)
					{
						scripts.add(script);
					}
				}
				catch (Exception e)
				{
					// Scripts that fail to load are skipped.
				}
			}
		}

		if (scripts.size() > 0)
		{
			// When a switch view script is present, show alert scripts are moved
			// to the end of the scripts list.
			
			boolean shouldSortScripts = false;
			
			for (Script script : scripts)
			{
				if (script instanceof SwitchViewScript)
				{
					shouldSortScripts = true;
				}
				
				if (shouldSortScripts)
				{
					break;
				}
			}
			
			// Every ShowAlertScript is moved to the end, keeping the alerts' relative order. The
			// loop walks a copy because scripts is edited inside it. For [alert, switch, log] the
			// result is [switch, log, alert].
			if (shouldSortScripts)
			{
				List<Script> scriptsTmp = new ArrayList<Script>(scripts);
				for (Script script : scriptsTmp)
				{
					if (script instanceof ShowAlertScript)
					{
						scripts.remove(script);
						scripts.add(script);
					}
				}
			}
			// A later call with the same name replaces the earlier list. A call that yields no
			// scripts leaves any earlier list in place.
			mEventScripts.put(methodName, scripts);
		}
	}

}
