package com.quavora.android.swipelistview;

/**
 * Callbacks from a swipeable list view, keyed by the item's list position. The list asks the
 * client, through onChangeSwipeMode, which swipe mode it will accept. onDismiss passes positions
 * in reverse-sorted order. Removing adapter rows in that order keeps each lower position valid,
 * because deleting a higher index never shifts the ones below it.
 */
public interface SwipeListViewListener {

	/**
	 * Called when open animation finishes
	 * 
	 * @param position
	 *            Position of the item
	 * @param toRight
	 *            If open to right position
	 */
	public void onOpened(int position, boolean toRight);

	/**
	 * Called when close animation finishes
	 * 
	 * @param position
	 *            Position of the item
	 * @param fromRight
	 *            If close from right position
	 */
	public void onClosed(int position, boolean fromRight);

	/**
	 * Called when open animation starts
	 * 
	 * @param position
	 *            Position of the item
	 * @param action
	 *            Current action
	 * @param right
	 *            If open to right position
	 */
	public void onStartOpen(int position, int action, boolean right);

	/**
	 * Called when close animation starts
	 * 
	 * @param position
	 *            Position of the item
	 * @param right
	 *            If close from right position
	 */
	public void onStartClose(int position, boolean right);

	/**
	 * Called when user clicks on the front view
	 * 
	 * @param position
	 *            Position of the item
	 */
	public void onClickFrontView(int position);

	/**
	 * Called when user clicks on a backview
	 * 
	 * @param position
	 *            Position of the item
	 */
	public void onClickBackView(int position);

	/**
	 * Notifies the client that data in the backing adapter was changed, and
	 * therefore all opened rows should be dismissed (and closeOnScroll is set
	 * to true)
	 */
	public void onListChanged();

	/**
	 * Notifies the client that the user just swiped to change the swiping mode.
	 * This gives the client an upper bound on what the mode can be changed to.
	 * 
	 * @param newMode
	 *            The new swiping mode that the user is requesting.
	 * @return The actual swiping mode that the client accepts.
	 */
	public int onChangeSwipeMode(int newMode);

	/**
	 * Notifies the client that the user is now swiping an item, and how much
	 * the item has shifted.
	 * 
	 * @param position
	 *            Position of the item
	 * @param x
	 *            The current shift of that item.
	 */
	public void onMove(int position, float x);

	/**
	 * Notifies the client that the list items should be dismissed.
	 * 
	 * @param reverseSortedPositions
	 *            The ListView positions of the items to dismiss, sorted in
	 *            reverse.
	 */
	public void onDismiss(int[] reverseSortedPositions);
}
