/*
 * Shows a dialog that takes a numeric job code, saves it through DatabaseHandler and redraws the
 * job list in the app's WebView. Save parses the text as an int, and the same text becomes the job
 * name; the record starts as neither processed nor from the cloud. After saving, the whole list is
 * reread from the database with a "No Job" entry (code 0) put first. It is then turned into a JSON
 * array and passed, with the free-hand setting, to the page's drawJobcodes function.
 */
package ers.ERS_MobileClock;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.embarcadero.ERS_MobileClock.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class AddJobCodeDialog extends Dialog {

	private EditText edtJobCode;
	private Button btnSave, btnCancel;

	public AddJobCodeDialog(final Context context, final DatabaseHandler db,
			final WebView applicationWebView) {
		super(context);

		setContentView(R.layout.add_clock_layout);

		setTitle("Capture Job Code");

		edtJobCode = findViewById(R.id.edt_job_code);
		btnSave = findViewById(R.id.add_clock_save_btn);
		btnCancel = findViewById(R.id.add_clock_cancel_btn);

		btnSave.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String jobCodeText = edtJobCode.getText().toString();

				// Only empty text is caught here; non-numeric text such as "12a" reaches parseInt
				// and is rejected by the catch below with the same message.
				if (jobCodeText.equals("")) {
					Toast.makeText(context, "Please enter a valid jobcode.",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						// For input "42" this builds code 42 named "42", with both flags false.
						Jobcode jobCode = new Jobcode(
								Integer.parseInt(jobCodeText), jobCodeText,
								false, false);
						db.addJobCode(jobCode);
						Toast.makeText(context, "Jobcode added successfully.",
								Toast.LENGTH_SHORT).show();
						dismiss();
						ArrayList<Jobcode> jobCodes = db.getAllJobCodes();
						// The "No Job" entry goes only into this local list, at index 0, so the
						// page always lists it first.
						jobCodes.add(0, new Jobcode(0, "No Job", true, true));
						JSONArray jsonJobCodes = new JSONArray();
						for (int i = 0; i < jobCodes.size(); i++) {
							jsonJobCodes.put(jobCodes.get(i).getJsonJobcode());
						}

						db.getSettings();
						// The call is built as JavaScript source text, e.g.
						// drawJobcodes(false,[{"jobCode":0,...},...]) with the JSON array inlined
						// as a literal.
						applicationWebView.loadUrl("javascript:drawJobcodes("
								+ Setting.isFreeHand() + ","
								+ jsonJobCodes.toString() + ")");
					} catch (NumberFormatException e) {
						Toast.makeText(context,
								"Please enter a valid jobcode.",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		});

		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
