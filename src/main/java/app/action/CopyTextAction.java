/*
 * Copies a fixed string to the system clipboard as a plain-text clip. It reaches the clipboard
 * service through the application singleton, so it holds no activity reference.
 */
package app.action;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.valralor.android.ValraLorApplication;

import app.menu.MenuAction;

public final class CopyTextAction implements MenuAction {
	public final String text;

	public CopyTextAction(String text) {
		this.text = text;
	}

	@Override
	public void perform(int modifier) {
		ClipboardManager clipboard;

		ClipData clip = ClipData.newPlainText("Text", text);
		ValraLorApplication application = ValraLorApplication.instance;
		clipboard = (ClipboardManager) application.getApplicationContext().getSystemService(
				Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(clip);
	}
}
