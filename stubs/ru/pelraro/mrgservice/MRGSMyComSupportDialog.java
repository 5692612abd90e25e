/*
 * Stand-in for the MRGS SDK's MRGSMyComSupportDialog, the support desk's form: a plain dialog
 * with the category as its title and the text as its message. Closing it calls
 * onMyComSupportClose; without an activity it calls onMyComSupportError instead.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

public class MRGSMyComSupportDialog
{
	public interface MyComListener
	{
		boolean onMyComSupportError(Exception exception);

		void onMyComSupportClose();
	}

	private final Activity mActivity;
	private MyComListener mListener;
	private boolean mFullscreen;
	private String mCategory;
	private String mText;

	public MRGSMyComSupportDialog(Activity activity, String gameSecret, boolean debug)
	{
		mActivity = activity;
	}

	public void setListener(MyComListener listener)
	{
		mListener = listener;
	}

	public void setFullscreen(boolean fullscreen)
	{
		mFullscreen = fullscreen;
	}

	public void setCategory(String category)
	{
		mCategory = category;
	}

	public void setText(String text)
	{
		mText = text;
	}

	public void show()
	{
		if (mActivity == null)
		{
			mListener.onMyComSupportError(new IllegalStateException("no activity to show the support desk on"));
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(mActivity)
				.setTitle(mCategory)
				.setMessage(mText)
				.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						mListener.onMyComSupportClose();
					}
				})
				.show();
		if (mFullscreen)
		{
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}
}
