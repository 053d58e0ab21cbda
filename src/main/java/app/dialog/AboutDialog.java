package app.dialog;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valralor.android.ValraLorApplication;
import com.valralor.android.R;

import app.calculator.nav.CalculatorActivity;

import app.font.FontSize;

public final class AboutDialog extends MenuDialog {
	public AboutDialog(DialogManager manager) {
		super(manager);
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.aboutdialogbutton)
		{
			dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 

		final CalculatorActivity activity = this.activity;
		// The content view must be set before any findViewById call, or each lookup returns null.
		setContentView(R.layout.aboutdialog);

		// add in dynamic components

		titleView = (TextView) findViewById(R.id.aboutdialogtitle);
		titleView.setText("About " + activity.getString(R.string.calculatorname));
		FontSize.FONTSIZE_MENU_ITEM.apply(titleView);

		TextView versionView = (TextView) findViewById(R.id.aboutdialogversion);
		StringBuilder builder = new StringBuilder();
		builder.append("Version ");
		ValraLorApplication application = (ValraLorApplication) activity.getApplication();
		String versionName;
		// Looks up the running app's own package. A NameNotFoundException is rethrown unchecked,
		// so onCreate fails rather than showing the dialog without a version.
		try {
			versionName = application.getPackageManager().getPackageInfo(application.getPackageName(),
					PackageManager.GET_META_DATA).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Package not found: " + application.getPackageName());
		}
		builder.append(versionName);
		builder.append("\n");
		builder.append(activity.getString(R.string.calculatorcopyright));
		versionView.setText(builder.toString());

		TextView discView = (TextView) findViewById(R.id.aboutdiscdate);
		// These strings contain HTML markup. FROM_HTML_MODE_LEGACY separates block-level elements
		// with blank lines, as the older fromHtml did.
		discView.setText(Html.fromHtml(activity.getString(R.string.aboutdiscdate), Html.FROM_HTML_MODE_LEGACY));

		TextView urlView = (TextView) findViewById(R.id.aboutdiscurl);
		urlView.setText(Html.fromHtml(activity.getString(R.string.aboutdiscurl), Html.FROM_HTML_MODE_LEGACY));
		// LinkMovementMethod makes the anchor spans in the parsed text respond to taps. Without
		// it, links are drawn but do nothing.
		urlView.setMovementMethod(LinkMovementMethod.getInstance());
		urlView.setLinksClickable(true);

		TextView developedView = (TextView) findViewById(R.id.aboutdevelopedby);
		String developedName = activity.getString(R.string.aboutdevelopedby);
		developedView.setText(Html.fromHtml(developedName, Html.FROM_HTML_MODE_LEGACY));

		TextView contactName = (TextView) findViewById(R.id.aboutwebsite);
		contactName.setText(Html.fromHtml(activity.getString(R.string.aboutwebsite), Html.FROM_HTML_MODE_LEGACY));

		TextView contactView = (TextView) findViewById(R.id.aboutemail);
		// The view is marked selected 500 ms later by a task posted to its message queue, which
		// runs on the UI thread.
		contactView.postDelayed(() -> contactView.setSelected(true), 500);

		Button button = (Button) findViewById(R.id.aboutdialogbutton);
		button.setOnClickListener(this);
		FontSize.FONTSIZE_MENU_ITEM.apply(button);
	}
}
