/*
 * Static helpers for text formatting and joining, number and timestamp formatting, phone and email
 * checks, contact and account lookups, color parsing, opening the store and collecting share
 * targets. Many helpers turn null input into an empty string, 0 or false rather than throwing, but
 * spaceOut and htmlToText return null for null. Phone handling chains: getContactPhone passes its
 * result through normalizePhone, which uses stripWhitespace, and isPhoneNumber uses
 * getNumericPart. Only loadShareTargets is asynchronous and reports through ShareTargetsCallback.
 */
package com.privaza.common.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;

public final class AppUtils {

	/**
	 * Puts the given number of spaces between each pair of adjacent characters, never before the
	 * first or after the last: ("abc", 2) gives "a  b  c". A zero or negative count leaves the
	 * text as is.
	 */
	public static final String spaceOut(String inString, int spaces) {
		String text = inString;
		if (inString != null) {
			text = "";
			for (int i = 0; i < inString.length(); i++) {
				if (text.length() > 0) {
					for (int j = 0; j < spaces; j++)
						text += " ";
				}
				text += inString.charAt(i);
			}
		}
		return text;
	}

	/**
	 * Lowercases the whole word, then uppercases only its first character: "hELLO" becomes
	 * "Hello". Null yields an empty string.
	 */
	public static final String capitalize(String word) {
		if (word != null) {
			word = word.toLowerCase();
			if (word.length() >= 2)
				word = word.substring(0, 1).toUpperCase()
						+ word.substring(1);
			else if (word.length() == 1)
				word = word.substring(0, 1).toUpperCase();
		} else
			word = "";
		return word;
	}

	/**
	 * Splits on whitespace runs, capitalizes each piece and rejoins with single spaces: "foo
	 * BAR" gives "Foo Bar". Leading whitespace yields an empty first piece and so one leading
	 * space (" foo" gives " Foo"); trailing whitespace is dropped.
	 */
	public static final String toTitleCase(String input) {
		String text = "";
		if (input != null) {

			String[] words = input.split("\\s+");
			for (int i = 0; i < words.length; i++) {
				words[i] = capitalize(words[i]);
			}

			for (int i = 0; i < words.length; i++) {
				if (i != 0)
					text += " ";
				text += words[i];
			}
		}
		return text;
	}

	/**
	 * Two nulls count as equal, exactly one null as unequal; otherwise String.equals decides.
	 */
	public static final boolean equalsNullSafe(String first, String second) {
		boolean equals = false;
		if (first != null && second == null)
			equals = false;
		else if (first == null && second != null)
			equals = false;
		else if (first == null && second == null)
			equals = true;
		else
			equals = first.equals(second);
		return equals;
	}

	/**
	 * Newlines become br tags before parsing so that line breaks survive as markup.
	 */
	public static final CharSequence htmlToText(String text) {

		if (text != null)
			return Html.fromHtml(text.trim().replaceAll("\n", "<br>"));
		else
			return text;
	}

	/**
	 * Reads the contact's _ID from contactUri, then looks up that contact's phone rows and takes
	 * the first. Any exception, including a null cursor, is printed and ends the lookup, so the
	 * result is normalizePhone of whatever was found so far, often an empty string.
	 */
	public static final String getContactPhone(Context context, Uri contactUri) {
		String phoneNumber = "";
		try {

			Cursor cursor = context.getContentResolver().query(contactUri,
					new String[] { ContactsContract.Contacts._ID }, null, null,
					null);
			String id = "";
			if (cursor.moveToFirst())
				id = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
			cursor.close();

			// Only numbers typed as mobile match; a contact with just home or work numbers yields
			// an empty result.
			String mobileFilter = ContactsContract.CommonDataKinds.Phone.TYPE
					+ " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
			String whereClause = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
					+ " = ? AND " + mobileFilter;

			cursor = context
					.getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
							whereClause, new String[] { id }, null);

			if (cursor.moveToFirst()) {
				phoneNumber = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				Log.d("vCommonLogs", "Number = " + phoneNumber);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return normalizePhone(phoneNumber);
	}

	/**
	 * Gives at most two fraction digits and no trailing zeros: 3.14159 gives "3.14" and 2.0 gives
	 * "2". Separators follow the default locale.
	 */
	public static final String formatDouble(double d) {
		DecimalFormat decimalFormat = new DecimalFormat("#.##");
		return decimalFormat.format(d);
	}

	public static final String formatFloat(float f) {
		DecimalFormat decimalFormat = new DecimalFormat("#.##");
		return decimalFormat.format(f);
	}

	public static final String formatGroupedNumber(double d) {
		DecimalFormat decimalFormat = new DecimalFormat("#######,##,##,###.##");
		return decimalFormat.format(d);
	}

	/**
	 * An empty list gives "[]", while null gives an empty string.
	 */
	public static final String toJsonArray(List<String> values) {
		String array = "";
		if (values != null) {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < values.size(); i++)
				jsonArray.put(values.get(i));
			array = jsonArray.toString();
		}
		return array;
	}

	/**
	 * The running maximum starts at 0, so the result is never below 0: {-3, -1} gives 0, as do
	 * null and empty arrays.
	 */
	public static final double maxOfArray(double[] values) {
		double max = 0;
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				double d = values[i];
				if ((d > max))
					max = d;
			}
		}
		return max;
	}

	public static final double maxOfList(List<Double> values) {
		double max = 0;
		if (values != null && values.size() > 0) {
			double[] rates = new double[values.size()];
			for (int i = 0; i < values.size(); i++)
				rates[i] = values.get(i);
			max = maxOfArray(rates);
		}
		return max;
	}

	/**
	 * Parses the input as a UTC time with milliseconds and a literal Z, and rewrites it as
	 * day-month-year on a 12-hour clock in the default time zone. If parsing fails, the input
	 * comes back unchanged except for uppercasing; null becomes an empty string.
	 */
	public static final String formatTimestamp(String timestamp) {
		if (timestamp == null)
			timestamp = "";
		SimpleDateFormat targetFormat = new SimpleDateFormat(
				"dd-MM-yyyy, hh:mm a");
		try {
			SimpleDateFormat sourceFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = sourceFormat.parse(timestamp);
			timestamp = targetFormat.format(date);
		} catch (Exception ex) {
		}
		return timestamp.toUpperCase();
	}

	/**
	 * Keeps only account names that pass isEmail; a failure is printed, and the emails gathered
	 * before it are returned.
	 */
	public static final List<String> getAccountEmails(Context context) {
		List<String> emails = new ArrayList<String>();
		try {
			AccountManager accountManager = AccountManager.get(context);
			Account[] accounts = accountManager.getAccounts();
			for (Account account : accounts) {

				if (isEmail(account.name))
					emails.add(account.name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return emails;
	}

	/**
	 * Called from onPostExecute, which AsyncTask runs on the main thread, with the filtered and
	 * sorted list.
	 */
	public static interface ShareTargetsCallback {
		public void onShareTargetsLoaded(List<ResolveInfo> targets);
	}

	// Collects text share targets, dropping excluded apps, then sorts them by label.
	public static final void loadShareTargets(final Context context,
			final ShareTargetsCallback callback) {
		final List<ResolveInfo> targets = new ArrayList<ResolveInfo>();
		final PackageManager packageManager = context.getPackageManager();
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			// As a field initializer, this query runs on the calling thread when the task is
			// created, not inside doInBackground.
			List<ResolveInfo> matches = packageManager.queryIntentActivities(
					shareIntent, 0);

			String[] preferredApps = { "HipChat", "Messaging", "Email", "Mail",
					"Twitter", "Hangouts", "Gmail", "Facebook", "WhatsApp",
					"Lite" };

			String[] excludedApps = { "Add to Dropbox", "Asparagus", "Pocket",
					"Fake GPS", "Copy to clipboard", "Notes", "Bluetooth",
					"ColorNote", "MiTalk", "Drive", "RAR", "Add to Evernote",
					"Add to my yums", "Add to Swipes", "Freelancer Messenger",
					"Keep", "Add to Wunderlist", "Refind", "Save to drive",
					"Pepo" };

			@Override
			protected Void doInBackground(Void... params) {
				for (ResolveInfo resolve : matches) {
					String label = resolve.activityInfo.loadLabel(
							packageManager).toString();
					boolean isValid = true;
					for (int i = 0; i < excludedApps.length; i++) {
						// Exclusion needs an exact, case-insensitive match on the trimmed label;
						// partial matches are kept.
						if (label.trim().equalsIgnoreCase(excludedApps[i])) {
							isValid = false;
							break;
						}
					}
					if (isValid) {
						boolean isPreferred = false;
						for (int i = 0; i < preferredApps.length; i++) {
							if (label.trim()
									.equalsIgnoreCase(preferredApps[i])) {
								isPreferred = true;
								break;
							}
						}
						if (isPreferred)
							targets.add(0, resolve);
						else
							targets.add(resolve);
					}
				}
				// Exchange sort on trimmed labels with String.compareTo, which is case-sensitive,
				// so "Beta" sorts ahead of "alpha". Labels are reloaded for every comparison.
				if (targets != null && targets.size() > 0) {
					for (int i = 0; i < targets.size(); i++) {
						for (int j = i; j < targets.size(); j++) {
							String lableI = targets.get(i)
									.loadLabel(packageManager).toString()
									.trim();
							String lableJ = targets.get(j)
									.loadLabel(packageManager).toString()
									.trim();

							if (lableI.compareTo(lableJ) > 0) {
								ResolveInfo temp = targets.get(i);
								targets.set(i, targets.get(j));
								targets.set(j, temp);
							}
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				callback.onShareTargetsLoaded(targets);
			}
		};
		// AsyncTask requires execute on the main thread, so loadShareTargets must be called from
		// it.
		task.execute();
	}

	public static final String join(String[] values) {
		return join(values, ", ");
	}

	/**
	 * Skips null and empty entries and puts the delimiter only between kept values: {"a", null,
	 * "", "b"} gives "a, b".
	 */
	public static final String join(String[] values, String delimiter) {
		String str = "";
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null && values[i].length() > 0) {
					if (str.length() > 0)
						str += delimiter;
					str += values[i];
				}
			}
		}
		return str;
	}

	public static final String join(List<String> values) {
		return join(values, ", ");
	}

	/**
	 * Unlike the array version, only nulls are skipped: ["a", "", "b"] gives "a, , b", while ["",
	 * "b"] gives "b" with no leading delimiter.
	 */
	public static final String join(List<String> values, String delimiter) {
		String str = "";
		if (values != null) {
			for (int i = 0; i < values.size(); i++) {
				if (values.get(i) != null) {
					if (str.length() != 0)
						str += delimiter;
					str += values.get(i);
				}
			}
		}
		return str;
	}

	public static final boolean isEmail(CharSequence target) {
		boolean isValid = false;
		if (target != null) {
			isValid = Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
		return isValid;
	}

	/**
	 * True only when getNumericPart returns exactly ten characters: "+991234567890" loses "+99"
	 * and keeps ten digits, while "12345 67890" fails parsing because of its space and gives
	 * false.
	 */
	public static final boolean isPhoneNumber(String phoneNumber) {
		phoneNumber = getNumericPart(phoneNumber);
		return (phoneNumber.length() == 10);
	}

	/**
	 * Tries the store app's market URI first and, if no activity handles it, opens the same
	 * listing over http.
	 */
	public static final void openPlayStore(Context context, String packageName) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			context.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ packageName)));
		}
	}

	/**
	 * Adds a leading # only when none appears anywhere, so "ff0000" becomes "#ff0000". Null and
	 * malformed values both end in the catch and yield Color.GRAY.
	 */
	public static final int parseColorOrDefault(String tintColor) {
		int parsedColor = 0;
		try {
			String hexColor = tintColor;
			if (!hexColor.contains("#")) {
				hexColor = "#" + hexColor;
			}
			parsedColor = Color.parseColor(hexColor);
		} catch (Exception e) {
			parsedColor = Color.GRAY;
		}
		return parsedColor;
	}

	/**
	 * Removes all whitespace before the prefix check, so "+99 12345 67890" becomes "+991234567890"
	 * and then "1234567890". Null or empty input gives an empty string.
	 */
	public static final String normalizePhone(String phoneNumber) {
		String normailized = "";
		if (phoneNumber != null && phoneNumber.length() > 0) {
			normailized = stripWhitespace(phoneNumber);
			normailized = normailized.replaceAll("\\s+", "");
			// drops the '+' together with the two characters after it, or as many as there are
			if (normailized.length() > 0 && normailized.charAt(0) == '+')
				normailized = normailized.substring(Math.min(3, normailized.length()));
		}
		return normailized;
	}

	/**
	 * Keeps the remainder only if Long.parseLong accepts it. Whitespace, letters, an empty
	 * remainder, or more digits than a long holds all give an empty string, and unlike
	 * normalizePhone no spaces are removed first.
	 */
	public static final String getNumericPart(String phoneNumber) {
		String normailized = "";
		if (phoneNumber != null && phoneNumber.length() > 0) {
			if (phoneNumber.charAt(0) == '+')
				phoneNumber = phoneNumber.substring(Math.min(3, phoneNumber.length()));
			try {
				Long.parseLong(phoneNumber);
				normailized = phoneNumber;
			} catch (Exception e) {
			}
		}
		return normailized;
	}

	/**
	 * Trims, then deletes every remaining whitespace run, so " a b " gives "ab"; null gives an
	 * empty string.
	 */
	public static final String stripWhitespace(String text) {
		String stripped = "";
		if (text != null)
			stripped = text.trim().replaceAll("\\s+", "");
		return stripped;
	}
}
