/*
 * Stand-in for TV-Browser: an action, optionally with sub items (a menu).
 */
package devplugin;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

public class ActionMenu {
	private final Action action;
	private final ActionMenu[] subItems;

	public ActionMenu(Action action) {
		this(action, (ActionMenu[]) null);
	}

	/** A menu without an action of its own; null sub items stay null. */
	public ActionMenu(String title, Icon icon, Action[] subItems) {
		this(new AbstractAction(title, icon) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
			}
		}, subItems);
	}

	public ActionMenu(Action action, Action[] subItems) {
		this(action, wrap(subItems));
	}

	private ActionMenu(Action action, ActionMenu[] subItems) {
		this.action = action;
		this.subItems = subItems;
	}

	private static ActionMenu[] wrap(Action[] actions) {
		ActionMenu[] items = new ActionMenu[actions.length];
		for (int i = 0; i < actions.length; i++) {
			items[i] = actions[i] == null ? null : new ActionMenu(actions[i]);
		}
		return items;
	}

	public Action getAction() {
		return action;
	}

	public String getTitle() {
		return (String) action.getValue(Action.NAME);
	}

	public ActionMenu[] getSubItems() {
		return subItems;
	}

	public boolean hasSubItems() {
		return subItems != null;
	}
}
