/*
 * Hosts a full-screen signature pad and moves its strokes in and out as a text string. Strokes
 * arrive in the launch intent built by getIntent, are written into the saved state and restored
 * from it, and on save are returned to the caller with the field id while the drawn bitmap is
 * stored as a thumbnail. In the text format written by serializePaths and read by
 * deserializePaths, each stroke is prefixed with "path:" and followed by its x|y; pairs. The save
 * and clear menu appears only when the pad is editable.
 */
package com.syvitor.ui.form;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.syvitor.R;
import com.syvitor.common.CustomActivity;

import java.util.ArrayList;
import java.util.List;

public class DrawingActivity extends CustomActivity {
	private final static String TAG = "DrawingActivity";

	private long signatureId;	
	private boolean editable;

	private DrawingView dv;

	private long formId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.signature_title);
		dv = (DrawingView) findViewById(R.id.signature_pad);
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			formId = extras.getLong("formId");
			signatureId = extras.getLong("signatureId");
			editable = extras.getBoolean("editable");
			dv.setEditable(editable);
			String paths = extras.getString("paths");
			List<List<Point>> pathsList = deserializePaths(paths);
			dv.setPaths(pathsList);
		}
	}

	/**
	 * Splitting on "path:" yields a leading empty piece, which is skipped; each point is parsed as
	 * a float then truncated to int, and strokes left with no points are dropped. Example:
	 * "path:1|2;3|4;path:" gives the single stroke [(1,2),(3,4)].
	 */
	public static List<List<Point>> deserializePaths(String paths) {
		List<List<Point>> pathsList = new ArrayList<List<Point>>();
		String[] pathsArray = paths.split("path:");
		for (String p : pathsArray) {
			if (!TextUtils.isEmpty(p)){
				List<Point> pathPoints = new ArrayList<Point>();
				String[] strPoints = p.split(";");
				for (String sp : strPoints) {
					if (!TextUtils.isEmpty(sp)) {
						int x = (int) Float.parseFloat(sp.split("\\|")[0]);
						int y = (int) Float.parseFloat(sp.split("\\|")[1]);
						pathPoints.add(new Point(x,y));
					}
				}
				if (!pathPoints.isEmpty()) pathsList.add(pathPoints);
			}
		}
		return pathsList;
	}

	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		dv = (DrawingView) findViewById(R.id.signature_pad);
		outState.putLong("formId", formId);
		outState.putLong("signatureId", signatureId);
		outState.putBoolean("editable", editable);
		outState.putString("paths", serializePaths(dv.getPaths()));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		formId = savedInstanceState.getLong("formId");
		signatureId = savedInstanceState.getLong("signatureId");
		editable = savedInstanceState.getBoolean("editable");
		dv = (DrawingView) findViewById(R.id.signature_pad);
		// Falls back to an empty string, which deserializes to no strokes.
		dv.setPaths(deserializePaths(savedInstanceState.getString("paths", "")));
		dv.setEditable(editable);
	}

	public static Intent getIntent(Context c, long formId, long signatureId, boolean editable, List<List<Point>> paths) {
		Intent intent = new Intent(c, DrawingActivity.class);
		intent.putExtra("formId", formId);
		intent.putExtra("signatureId", signatureId);
		intent.putExtra("editable", editable);
		String pathsStr = serializePaths(paths);
		intent.putExtra("paths", pathsStr);
		return intent;
	}

	/**
	 * Example: strokes [(1,2),(3,4)] and [(5,6)] give "path:1|2;3|4;path:5|6;"; an empty stroke
	 * still writes its "path:" prefix, which deserializePaths later drops.
	 */
	public static String serializePaths(List<List<Point>> paths) {
		String pathsStr = "";
		for (List<Point> p : paths) {
			pathsStr = pathsStr + "path:";
			for (Point point : p) {
				pathsStr = pathsStr + point.x + "|" + point.y + ";";
			}
		}
		return pathsStr;
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mInflater = getMenuInflater();
		// Only editable pads get the save and clear actions; read-only pads fall back to the
		// default menu.
		if (editable) {
			mInflater.inflate(R.menu.signature_menu, menu);
		} else {
			return super.onCreateOptionsMenu(menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.save:
				String paths = serializePaths(dv.getPaths());
				// Serialized strokes longer than 7800 characters are refused with an alert, and
				// the activity stays open so the user can clear and redraw.
				if (paths.length() <= 7800){
					Intent intentRes = new Intent();
					intentRes.putExtra("paths", paths);
					// The signature id is narrowed to int for the result.
					intentRes.putExtra("field_id", (int) signatureId);
					setResult(RESULT_OK, intentRes);
					// Stores the view's drawing cache under the file name signatureId plus ".jpg"
					// before the activity closes.
					PictureHelper.saveThumbnail(getApplicationContext(), dv.getBitmap(), signatureId + ".jpg", 90);
					finish();
				} else {
					showOverflowAlertDialog();
				}
				return true;
			case R.id.clear:
				dv.clear();
				return true;
			case android.R.id.home:
				// Up navigation reports RESULT_OK with no paths extra, so the caller receives no
				// strokes from it.
				setResult(RESULT_OK, new Intent());
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	private void showOverflowAlertDialog(){
		new AlertDialog.Builder(this, R.style.DialogTheme)
			.setTitle(R.string.value_alert_title_oops)
			.setMessage("Signature image is too large. Please try again.")
			.setPositiveButton("Close", null)
			.create()
			.show();
	}
}
