package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * Base for a contextual action mode. Subclasses own the title, subtitle, menu and custom view;
 * this class holds only the caller tag and the title hint flag.
 */
public abstract class ActionModeBase
{

	public  ActionModeBase()
	{
	}


	/**
	 * Hide the action mode and do the final cleanup.
	 */
	public abstract void finish();

	/**
	 * Returns the menu of current action mode.
	 */
	public abstract Menu getMenu();

	/**
	 * Returns the title of the action mode
	 *
	 * @return Title of the action mode.
	 */
	public abstract CharSequence getTitle();

	/**
	 * Set the title of the action mode.
	 */
	public abstract void setTitle(CharSequence title);

	/**
	 * Set the title of the action mode, using a resource ID.
	 */
	public abstract void setTitle(int resId);

	/**
	 * Returns the subtitle of the action mode.
	 *
	 * @return Subtitle of the action mode.
	 */
	public abstract CharSequence getSubtitle();

	/**
	 * Set the subtitle of the action mode.
	 */
	public abstract void setSubtitle(CharSequence subtitle);

	/**
	 * Set the subtitle of the action mode, using a resource id.
	 */
	public abstract void setSubtitle(int resId);

	/**
	 * Returns the custom layout of the action mode.
	 *
	 * @return Custom layout of the action mode.
	 */
	public abstract View getCustomView();

	/**
	 * Set a custom view for this action mode.
	 */
	public abstract void setCustomView(View view);

	/**
	 * Invalidate the action mode, and reload the menu.
	 */
	public abstract void invalidate();

	/**
	 * Return the MenuInflater to inflate menu for this action mode.
	 */
	public abstract MenuInflater getMenuInflater();

	/**
	 * Return true if the action mode has different title and subtitle lines.
	 */
	public abstract boolean isTitleOptional();

	/**
	 * Set whether the action mode should provide differing title and subtitles.
	 */
	public abstract void setTitleOptionalHint(boolean titleOptional);

	/**
	 * 在启动模式然后设置其他数据时，允许数据的开发商放在上下文相关的数据。
	 */
	public Object tag;

	/**
	 * Plain public field. No method in this class reads or writes it, so subclasses decide whether
	 * it backs isTitleOptional or setTitleOptionalHint.
	 */
	public boolean titleOptionalHint;


	/**
	 * Callback interface for action modes. A Callback configures and handles
	 * events raised by a user's interaction with an action mode.
	 */
	public interface Callback
	{
		/**
		 * Called when action mode is first created. The menu supplied
		 * will be used to generate action buttons for the action mode.
		 */
		public boolean onCreateActionMode(ActionModeBase mode, Menu menu);

		/**
		 * Called each time the action mode is shown.
		 */
		public boolean onPrepareActionMode(ActionModeBase mode, Menu menu);

		/**
		 * Called when the user selects a contextual menu item.
		 */
		public boolean onActionItemClicked(ActionModeBase mode, MenuItem item);

		/**
		 * Called when the action mode is going away.
		 */
		public void onDestroyActionMode(ActionModeBase mode);
	}
}
