/*
 * A phone number field that groups typed digits as 3-4-4 with spaces, offers a dropdown of stored
 * numbers, and searches device contacts once a few digits are typed. init wires a TextWatcher and
 * a click listener, then loads the stored numbers on an IO thread and installs HistoryAdapter on
 * the main thread. When the text reaches five characters, searchContacts runs a contacts query and
 * installs ContactAdapter. Clearing the field puts the history list back. Listener callbacks
 * report complete, invalid or incomplete numbers, and the two pending Rx subscriptions are
 * disposed when the view detaches.
 */
package org.brisarex.widget.mobile;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brisarex.BaseApplication;
import org.brisarex.R;
import org.brisarex.model.ChoiceItem;
import org.brisarex.util.ArrayUtil;
import org.brisarex.util.ListUtils;
import org.brisarex.util.PreferenceUtil;
import org.brisarex.util.VerificationUtils;
import org.brisarex.util.io.IOUtils;
import org.brisarex.util.logger.L;
import org.brisarex.widget.materialedittext.MaterialAutoCompleteTextView;

/**
 * 手机号码输入框
 *
 */

public class MobileEditText extends MaterialAutoCompleteTextView {

	/**
	 * Starts true; the first click on a non-empty field clears the text and sets this false, so
	 * later clicks keep what is typed.
	 */
	public boolean clearOnClick = true;

	public MobileEditText(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Removes the separators added while typing, e.g. "138 1234 5678" gives "13812345678".
	 */
	public String getMobile() {
		return getText().toString().replaceAll(" ", "");
	}

	public Disposable searchDisposable;
	public Disposable historyDisposable;
	public HistoryAdapter historyAdapter;
	public ContactAdapter contactAdapter;
	public OnMobileTextListener textListener;

	public final void init(final Context context) {
		setFocusableInTouchMode(true);
		setInputType(InputType.TYPE_CLASS_PHONE);
		// 13 characters is 11 digits plus the two separating spaces.
		InputFilter[] filters = {new InputFilter.LengthFilter(13)};
		setFilters(filters);
		setHideUnderline(true);
		setImeOptions(EditorInfo.IME_ACTION_DONE);

		// One character is enough to start filtering the dropdown.
		setThreshold(1);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// A single typed character; pastes and deletions (count 0) go to the else branch.
				if (count == 1) {
					int length = s.length();
					// After the third or eighth character a separator is appended, e.g. "138"
					// becomes "138 ". The append re-enters this method with length 4 and a space
					// as the new character, which the check below skips.
					if (length == 3 || length == 8) {
						append(" ");
					} else if (length == 4 || length == 9) {
						String typed = String.valueOf(s.charAt(start));
						if (!" ".equals(typed)) {
							// 中间插入数字进行限制
							Editable editable = getText();
							editable.insert(length - 1, " ");
							setSelection(editable.length());
						}
					}
				} else {
					// For pasted or otherwise bulk-changed text that passes
					// VerificationUtils.isPhoneNumber, spaces go in at 3 and then 8, where 8
					// already counts the first space: "13812345678" gives "138 12345678", then
					// "138 1234 5678".
					if (VerificationUtils.isPhoneNumber(s.toString())) {
						Editable editable = getText();
						editable.insert(3, " ").insert(8, " ");
						setSelection(editable.length());
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Five characters, e.g. "138 1", starts a contact search for "1381", but only
				// while no contact results are held.
				if (s.length() == 5) {
					if (contactAdapter == null || contactAdapter.isEmpty()) {
						searchContacts(context, s.toString().replace(" ", ""));
					}

				}
				// 13 is a fully formatted number; 12 means one character is missing, e.g. after
				// deleting the last digit.
				if (s.length() == 13) {
					if (textListener != null) {
						String mobile = s.toString().replaceAll(" ", "");
						if (VerificationUtils.isPhoneNumber(mobile)) {
							textListener.onMobileComplete(MobileEditText.this, mobile);
						} else {
							textListener.onInvalidMobile();
						}
					}
				} else if (s.length() == 12) {
					if (textListener != null) {
						textListener.onMobileIncomplete();
					}
				} else if (s.length() == 0) {
					if (textListener != null) {
						textListener.onMobileIncomplete();
					}
					// An empty field restores the history list, unless it is already the adapter.
					// It also clears contact results so the next five-character text searches
					// again.
					if (historyAdapter != null && !historyAdapter.isEmpty() && !(getAdapter() instanceof HistoryAdapter)) {
						// 清空
						setAdapter(historyAdapter);
					}
					if (contactAdapter != null) {
						contactAdapter.clear();
					}
				}
			}
		});

		setOnClickListener(v -> {
			if (clearOnClick && length() > 0) {
				clearOnClick = false;
				setText("");
				if (historyAdapter != null) {
					// The 50 ms delay shows the dropdown after setText("") has run the watcher,
					// which at length 0 puts historyAdapter back.
					postDelayed(() -> showDropDown(), 50);
				}
			} else if (historyAdapter != null && length() == 0) {
				showDropDown();
			}
		});

		// Runs on an IO thread because each stored number may cost a contacts query; the result is
		// delivered on the main thread.
		historyDisposable = Observable.fromCallable(() -> {
			String mobiles = PreferenceUtil.getMobiles();
			// Stored history is a comma-separated list of numbers; none stored yet gives no ids.
			String[] ids = TextUtils.isEmpty(mobiles) ? new String[0] : mobiles.split(",");

			String userMobile = BaseApplication.getCurrentUser().getMobile();
			// 历史记录为空
			if (ArrayUtil.length(ids) == 0) {
				if (TextUtils.isEmpty(userMobile)) {
					return Collections.<ChoiceItem>emptyList();
				} else {
					// 默认返回账号绑定的手机号码
					ids = new String[]{userMobile};
				}
			}

			List<ChoiceItem> data = new ArrayList<>(ids.length);
			for (String id : ids) {
				ChoiceItem item = new ChoiceItem();
				item.id = id;
				// Numbers other than the account's own are looked up by exact NUMBER match, and
				// the first row's display name is taken.
				if (!TextUtils.equals(userMobile, id)) {
					Cursor cursor = null;
					try {
						// 查询联系人
						cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", new String[]{id}, null);
						if (cursor != null && cursor.moveToFirst()) {
							item.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
							// Closing and nulling here leaves the finally block nothing to close.
							cursor.close();
							cursor = null;
						}
					} finally {
						IOUtils.closeQuietly(cursor);
					}
					if (TextUtils.isEmpty(item.name)) {
						item.name = "不在通讯录";
					}
					data.add(item);
				} else {
					// The account's number is inserted at index 0, ahead of the stored numbers.
					item.name = "账号绑定号码";
					// 总是排在最前面
					data.add(0, item);
				}
			}

			return data;
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(data -> {
					// With no data, historyAdapter stays null, so the click listener never shows
					// an empty history dropdown.
					if (!ListUtils.isEmpty(data)) {
						historyAdapter = new HistoryAdapter(context, data);
						setAdapter(historyAdapter);
					}
				}, e -> L.error(e, e.getMessage()));
	}

	/**
	 * Lists stored numbers plus one trailing row that erases the history.
	 */
	private static class HistoryAdapter extends BaseAdapter implements Filterable {
		public List<ChoiceItem> items;
		public final Object lock = new Object();
		public ArrayFilter arrayFilter;
		public final LayoutInflater inflater;
		public ArrayList<ChoiceItem> filteredItems;
		public Context context;

		public HistoryAdapter(Context context, List<ChoiceItem> items) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			int count = ListUtils.size(items);
			// Adds one row for the clear action, e.g. 3 numbers give 4 rows. An empty list gives
			// 0, so the clear row never shows alone.
			return count > 0 ? ++count : 0;
		}

		@Override
		public String getItem(int position) {
			// The trailing clear row has no number.
			if (position == ListUtils.size(items)) {
				return null;
			}
			return items.get(position).id;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Filter getFilter() {
			// With no items there is no filter.
			if (ListUtils.size(items) == 0) {
				return null;
			}
			if (arrayFilter == null) {
				arrayFilter = new HistoryAdapter.ArrayFilter();
			}
			return arrayFilter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The clear row is built fresh without a tag, so the tag check below never treats it
			// as a recyclable item view.
			if (position == items.size()) {
				int paddingVertical = context.getResources().getDimensionPixelOffset(R.dimen.dimen_8dp);
				TextView textView = new TextView(context);
				textView.setPadding(0, paddingVertical, 0, paddingVertical);
				textView.setGravity(Gravity.CENTER);
				textView.setText("清空历史号码");
				textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
				convertView = textView;
				convertView.setOnClickListener(v -> {
					// Empties both the shown list and the filter's full copy, then erases the
					// stored numbers.
					items.clear();
					if (filteredItems != null) {
						filteredItems.clear();
					}
					notifyDataSetChanged();
					PreferenceUtil.setMobiles(null);
				});
				return convertView;
			}
			ViewHolder holder;
			// A view without a tag, such as a previous clear row, cannot be reused and is inflated
			// anew.
			if (null == convertView || null == convertView.getTag()) {
				convertView = inflater.inflate(R.layout.simple_left_right_item,
						parent, false);
				holder = new ViewHolder();
				holder.firstText = convertView.findViewById(R.id.text_view_1);
				holder.secondText = convertView.findViewById(R.id.text_view_2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ChoiceItem item = items.get(position);
			holder.firstText.setText(item.id);
			holder.secondText.setText(item.name);
			return convertView;
		}

		class ViewHolder {
			public TextView firstText;
			public TextView secondText;
		}

		/**
		 * 历史号码搜索
		 */
		private class ArrayFilter extends Filter {
			/**
			 * Filter runs this on a worker thread and publishResults on the UI thread.
			 */
			@Override
			public FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				// The first call copies the full list. Later calls filter that copy, because
				// publishResults replaces items with the narrowed list.
				if (filteredItems == null) {
					synchronized (lock) {
						filteredItems = new ArrayList<>(items);
					}
				}

				if (prefix == null || prefix.length() == 0) {
					ArrayList<ChoiceItem> list;
					synchronized (lock) {
						list = new ArrayList<>(filteredItems);
					}
					results.values = list;
					results.count = list.size();
				} else {
					// A 13-character prefix is a complete formatted number, so no suggestions are
					// offered. count stays 0, which invalidates the list.
					if (prefix.length() == 13) {
						// 已输完手机号码
						results.values = new ArrayList<ChoiceItem>();
						return results;
					}
					// Spaces are removed so "138 12" matches ids beginning "13812". The word split
					// below only matters for ids that contain spaces.
					String prefixString = prefix.toString().replaceAll(" ", "");
					prefixString = prefixString.toLowerCase();

					ArrayList<ChoiceItem> itemList;
					synchronized (lock) {
						itemList = new ArrayList<>(filteredItems);
					}

					int count = itemList.size();
					ArrayList<ChoiceItem> newValues = new ArrayList<>();
					for (int i = 0; i < count; i++) {
						ChoiceItem item = itemList.get(i);
						String key = item.id.toLowerCase();
						if (key.startsWith(prefixString)) {
							newValues.add(item);
						} else {
							// 使用空格分离单词
							String[] words = key.split(" ");
							for (String word : words) {
								if (word.startsWith(prefixString)) {
									newValues.add(item);
									break;
								}
							}
						}
					}

					results.values = newValues;
					results.count = newValues.size();
				}

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void publishResults(CharSequence constraint,
										  FilterResults results) {
				// The narrowed list becomes what getCount and getView read.
				items = (List<ChoiceItem>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	}

	/**
	 * Holds contact search results; unlike HistoryAdapter it has no extra trailing row.
	 */
	private static class ContactAdapter extends BaseAdapter implements Filterable {
		public List<ChoiceItem> items;
		public final Object lock = new Object();
		public ArrayFilter arrayFilter;
		public final LayoutInflater inflater;
		public ArrayList<ChoiceItem> filteredItems;

		public ContactAdapter(Context context, List<ChoiceItem> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return ListUtils.size(items);
		}

		@Override
		public String getItem(int position) {
			return items.get(position).id;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Filter getFilter() {
			if (ListUtils.size(items) == 0) {
				return null;
			}
			if (arrayFilter == null) {
				arrayFilter = new ContactAdapter.ArrayFilter();
			}
			return arrayFilter;
		}

		/**
		 * Dropping filteredItems makes the next filter pass copy the list afresh.
		 */
		public void clear() {
			if (ListUtils.size(items) == 0) {
				return;
			}
			items.clear();
			if (filteredItems != null) {
				filteredItems.clear();
				filteredItems = null;
			}
			notifyDataSetChanged();
		}

		/**
		 * Refills the existing list in place and drops the filter's old copy, so later filtering
		 * sees only the new results.
		 */
		public void replaceItems(List<ChoiceItem> items) {
			this.items.clear();
			if (filteredItems != null) {
				filteredItems.clear();
				filteredItems = null;
			}
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView || null == convertView.getTag()) {
				convertView = inflater.inflate(R.layout.simple_left_right_item,
						parent, false);
				holder = new ViewHolder();
				holder.firstText = convertView.findViewById(R.id.text_view_1);
				holder.secondText = convertView.findViewById(R.id.text_view_2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ChoiceItem item = items.get(position);
			holder.firstText.setText(item.id);
			holder.secondText.setText(item.name);
			return convertView;
		}

		class ViewHolder {
			public AppCompatTextView firstText;
			public AppCompatTextView secondText;
		}

		/**
		 * 联系人搜索
		 */
		private class ArrayFilter extends Filter {
			/**
			 * Same prefix matching as the history filter, applied to contact numbers.
			 */
			@Override
			public FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				if (filteredItems == null) {
					synchronized (lock) {
						filteredItems = new ArrayList<>(items);
					}
				}

				if (prefix == null || prefix.length() == 0) {
					ArrayList<ChoiceItem> list;
					synchronized (lock) {
						list = new ArrayList<>(filteredItems);
					}
					results.values = list;
					results.count = list.size();
				} else {
					if (prefix.length() == 13) {
						// 已输完手机号码
						results.values = new ArrayList<ChoiceItem>();
						return results;
					}
					String prefixString = prefix.toString().replaceAll(" ", "");
					prefixString = prefixString.toLowerCase();

					ArrayList<ChoiceItem> itemList;
					synchronized (lock) {
						itemList = new ArrayList<>(filteredItems);
					}

					int count = itemList.size();
					ArrayList<ChoiceItem> newValues = new ArrayList<>();
					for (int i = 0; i < count; i++) {
						ChoiceItem item = itemList.get(i);
						String key = item.id.toLowerCase();
						if (key.startsWith(prefixString)) {
							newValues.add(item);
						} else {
							// 使用空格分离单词
							String[] words = key.split(" ");
							for (String word : words) {
								if (word.startsWith(prefixString)) {
									newValues.add(item);
									break;
								}
							}
						}
					}

					results.values = newValues;
					results.count = newValues.size();
				}

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void publishResults(CharSequence constraint,
										  FilterResults results) {
				items = (List<ChoiceItem>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	}

	/**
	 * Disposing stops pending loads from touching adapters of a view that has left the window.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (historyDisposable != null && !historyDisposable.isDisposed()) {
			historyDisposable.dispose();
			historyDisposable = null;
		}
		if (searchDisposable != null && !searchDisposable.isDisposed()) {
			searchDisposable.dispose();
			searchDisposable = null;
		}
	}

	public void setMobileTextListener(OnMobileTextListener textListener) {
		this.textListener = textListener;
	}

	/**
	 * Called from the text watcher: complete or invalid at 13 characters, incomplete at 12 or 0.
	 */
	public interface OnMobileTextListener {
		void onMobileIncomplete();

		void onInvalidMobile();

		void onMobileComplete(EditText edit, String mobile);
	}

	/**
	 * 搜索联系人
	 *
	 * @param mobile  查询条件
	 */
	public final void searchContacts(final Context context, final CharSequence mobile) {
		// Disposing an unfinished search keeps an older query from overwriting newer results.
		if (searchDisposable != null && !searchDisposable.isDisposed()) {
			// 未完成的搜索
			searchDisposable.dispose();
		}
		searchDisposable =
				Observable.fromCallable(() -> {
					Cursor cursor = null;
					try {
						// The LIKE pattern matches the digits anywhere in the stored number, not
						// only at its start.
						cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?", new String[]{"%" + mobile + "%"}, null);
						if (cursor != null && cursor.getCount() != 0) {
							List<ChoiceItem> items = new ArrayList<>(cursor.getCount());
							while (cursor.moveToNext()) {
								ChoiceItem item = new ChoiceItem();
								item.id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

								// 处理手机号码
								if (item.id.contains(" ")) {
									// Stored contact numbers may contain spaces. Removing them
									// keeps ids comparable with getMobile output.
									item.id = item.id.replaceAll(" ", "");
								}
								// Drops the country prefix and keeps at most the next 11 characters, e.g.
								// "+8613812345678" becomes "13812345678"; a shorter number keeps all.
								if (item.id.startsWith("+86")) {
									item.id = item.id.substring(3, Math.min(14, item.id.length()));
								}
								item.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
								items.add(item);
							}
							return items;
						}
					} finally {
						IOUtils.closeQuietly(cursor);
					}
					// No cursor or no rows yields an empty list, which the subscriber ignores.
					return Collections.<ChoiceItem>emptyList();
				})
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(data -> {
							// An empty result keeps whatever adapter and results were already
							// shown.
							if (!ListUtils.isEmpty(data)) {
								if (contactAdapter == null) {
									contactAdapter = new ContactAdapter(context, data);
								} else {
									contactAdapter.replaceItems(data);
								}
								// Installs the contact adapter only when it is not already the
								// current one.
								if (getAdapter() == null || !(getAdapter() instanceof ContactAdapter)) {
									setAdapter(contactAdapter);
								}
								postDelayed(this::showDropDown, 50);
							}
						}, e -> L.error(e, e.getMessage()));
	}

}
