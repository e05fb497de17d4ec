package com.braroro.alberi;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host fix (robolectric.properties): Robolectric's showDialog calls onPrepareDialog only when it
 * first creates a managed dialog, while Android calls it before every showing. Tutorial, ProTips
 * and Options set their dialogs' texts there.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity
{
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args)
	{
		Dialog shown = getDialogById(id);
		if (shown != null)
		{
			try
			{
				Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
				prepare.setAccessible(true);
				prepare.invoke(activity, id, shown, args);
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return super.showDialog(id, args);
	}
}
