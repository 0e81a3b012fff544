package net.zalralio.moon.ui.phases;

import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.zalralio.moon.MainActivity;
import net.zalralio.moon.R;
import net.zalralio.moon.manager.PhaseManager;
import net.zalralio.moon.model.Moon;
import net.zalralio.moon.ui.AdFragment;
import net.zalralio.moon.ui.phases.util.DayRecyclerView;
import net.zalralio.moon.ui.util.LogHelper;
import net.zalralio.moon.ui.util.StringUtils;

/**
 * Seven-day list from PhaseManager.getAWeekFromCurrent. Tapping a day makes it the current day and
 * switches to the daily view.
 */
public class PhasesFragmentWeek extends AdFragment implements CalendarDatePickerDialogFragment.OnDateSetListener {

	private static final String TAG = LogHelper.makeLogTag(PhasesFragmentWeek.class);

	private TextView tvFrom;
	private TextView tvTo;
	private DayRecyclerView mRecyclerView;

	public PhasesFragmentWeek() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout containing a title and body text.
		View rootView = inflater.inflate(R.layout.fragment_phases_week, container, false);

		// Set listener for buttons: previous, next
		ImageView ivPerformNext = rootView.findViewById(R.id.ivPerformNext);
		ivPerformNext.setOnClickListener(v -> performNextWeek());

		ImageView ivPerformPrevious = rootView.findViewById(R.id.ivPerformPrevious);
		ivPerformPrevious.setOnClickListener(v -> performPreviousWeek());

		// Set listener for Text: from, to
		View.OnClickListener dateListener = v -> openDatePicker();
		View.OnLongClickListener dateLongListener = v -> {
			performResetWeek();
			return true;
		};

		tvFrom = rootView.findViewById(R.id.tv_text1);
		tvFrom.setOnClickListener(dateListener);
		tvFrom.setOnLongClickListener(dateLongListener);

		tvTo = rootView.findViewById(R.id.tv_text2);
		tvTo.setOnClickListener(dateListener);
		tvTo.setOnLongClickListener(dateLongListener);


		//Lay down a list with the days of the week and their phases
		mRecyclerView = rootView.findViewById(android.R.id.list);
		View mEmptyView = rootView.findViewById(android.R.id.empty);
		mRecyclerView.setEmptyView(mEmptyView);
		mRecyclerView.setHasFixedSize(true);

		return rootView;
	}

	/**
	 * Opens a dialog to choose a date
	 */
	private void openDatePicker() {
		Calendar calendar = PhaseManager.getCurrentDay();
		CalendarDatePickerDialogFragment calendarDatePickerDialogFragment = new CalendarDatePickerDialogFragment()
				.setOnDateSetListener(this)
				.setPreselectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
				.setDoneText(getString(R.string.dialog_option_acept))
				.setCancelText(getString(R.string.dialog_option_cancel));
		calendarDatePickerDialogFragment.show(getParentFragmentManager(), "_DATE_PICKER_KEY");
	}

	/**
	 * When date is set, update current day and phase with such.
	 *
	 * @see CalendarDatePickerDialogFragment.OnDateSetListener#onDateSet(CalendarDatePickerDialogFragment,
	 * int, int, int)
	 */
	@Override
	public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
		// Do something with the returned selection.
		String tag = dialog.getTag();
		if ("_DATE_PICKER_KEY".equals(tag))
			setCurrent(year, monthOfYear, dayOfMonth);
	}

	/**
	 * Set current calendar to the year, month and day specified. Update current phase.
	 *
	 * @param year        The year
	 * @param monthOfYear The month of the year
	 * @param dayOfMonth  The day of the month
	 */
	private void setCurrent(int year, int monthOfYear, int dayOfMonth) {
		// Starts from now, so the time of day stays the current one. monthOfYear is zero-based
		// like Calendar.MONTH, matching the picker's preselected value.
		Calendar newDate = Calendar.getInstance();
		newDate.set(Calendar.YEAR, year);
		newDate.set(Calendar.MONTH, monthOfYear);
		newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		PhaseManager.setCurrentDay(newDate);

		updateCurrentPhase();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		createAdView(view, R.id.adView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the week on every resume, because other views can change PhaseManager's shared
		// current day.
		updateCurrentPhase();
	}

	/**
	 * Sets the current day calendar to the current date and update current phase.
	 */
	private void performResetWeek() {
		// The whole Date of now is applied, so the time of day is reset as well as the date.
		PhaseManager.getCurrentDay().setTime(new Date());
		updateCurrentPhase();
	}

	/**
	 * Moves the current day calendar to the previous week and update current phase.
	 */
	private void performPreviousWeek() {
		// Adding days across a year boundary rolls the year too. Seven days before the 3rd of the
		// first month lands on the 27th of the previous year's last month.
		PhaseManager.getCurrentDay().add(Calendar.DAY_OF_YEAR, -7);
		updateCurrentPhase();
	}

	/**
	 * Moves the current day calendar to the next week and update current phase.
	 */
	private void performNextWeek() {
		PhaseManager.getCurrentDay().add(Calendar.DAY_OF_YEAR, 7);
		updateCurrentPhase();
	}

	/**
	 * Updates the weekly view.
	 */
	private void updateCurrentPhase() {
		// A new adapter is built on every update, so click positions always refer to the latest
		// list.
		List<Moon> weekDays = PhaseManager.getAWeekFromCurrent();
		DayAdapter adapter = new DayAdapter(getActivity(), weekDays);
		mRecyclerView.setAdapter(adapter);

		//Formatting on dates(inferior)
		try {
			// Labels read the first and seventh items, so the list is expected to hold at least
			// seven. With fewer, the start label may update while the end label and colour keep
			// their previous values, and the exception is only logged.
			final Moon first = weekDays.get(0);
			tvFrom.setText(StringUtils.formatDate(first.getPhaseDate()));
			final Moon last = weekDays.get(6);
			tvTo.setText(StringUtils.formatDate(last.getPhaseDate()));
			// Only the start label is highlighted when it is today.
			if (first.isToday()) {
				tvFrom.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
			} else {
				tvFrom.setTextColor(ContextCompat.getColor(getContext(), R.color.colorText));
			}
		} catch (IndexOutOfBoundsException e){
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * RecyclerView Adapter
	 */
	private class DayAdapter extends RecyclerView.Adapter<ViewHolder>
			implements ItemClickListener {

		public final List<Moon> mDayList;
		private final Context mContext;

		/**
		 * Constructor
		 *
		 * @param context context
		 * @param items   Items
		 */
		public DayAdapter(Context context, List<Moon> items) {
			mContext = context;
			mDayList = items;
		}

		/**
		 * creates items view
		 *
		 * @param parent   parent viewGroup
		 * @param viewType viewType
		 * @return ViewHolder instance
		 */
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(mContext)
					.inflate(R.layout.item_week_day, parent, false);

			return new ViewHolder(v, this);
		}

		/**
		 * binds values to view
		 *
		 * @param holder   ViewHolder
		 * @param position position
		 */
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			Moon moon = mDayList.get(position);
			String dayText = StringUtils.formatDate(moon.getPhaseDate());
			// Today's row shows its date in the accent colour; other rows use the normal text
			// colour.
			int dayColor = ContextCompat.getColor(getContext(), moon.isToday() ? R.color.colorAccent : R.color.colorText);

			int phaseNameRes = phaseName(moon);
			holder.mTitleTextView.setText(getString(phaseNameRes));

			holder.mDayTextView.setText(dayText);
			holder.mDayTextView.setTextColor(dayColor);

			Spanned description = phaseDescription(moon);
			holder.mDescriptionTextView.setText(description);

			int phaseImageRes = phaseImage(moon);
			// Glide treats the int as a drawable resource id and cross-fades it into the row
			// image.
			Glide.with(getContext()).load(phaseImageRes).transition(DrawableTransitionOptions.withCrossFade()).into(holder.mImageView);

			// Each activity shows its name and an icon tinted with the colour resource the Moon
			// gives for it.
			holder.widgetTVHunting.setText(moon.getHuntingName());
			holder.widgetiVHunting.setColorFilter(ContextCompat.getColor(getContext(), moon.getHuntingColor()));
			holder.widgetTVFishing.setText(moon.getFishingName());
			holder.widgetiVFishing.setColorFilter(ContextCompat.getColor(getContext(), moon.getFishingColor()));
			holder.widgetTVHaircut.setText(moon.getHaircutName());
			holder.widgetiVHaircut.setColorFilter(ContextCompat.getColor(getContext(), moon.getHaircutColor()));
			holder.widgetTVSowing.setText(moon.getSowingName());
			holder.widgetiVSowing.setColorFilter(ContextCompat.getColor(getContext(), moon.getSowingColor()));
			holder.widgetTVPruning.setText(moon.getPruningName());
			holder.widgetiVPruning.setColorFilter(ContextCompat.getColor(getContext(), moon.getPruningColor()));
			holder.widgetTVRitual.setText(moon.getRitualName());
			holder.widgetiVRitual.setColorFilter(ContextCompat.getColor(getContext(), moon.getRitualColor()));
			holder.widgetTVDiet.setText(moon.getDietName());
			holder.widgetiVDiet.setColorFilter(ContextCompat.getColor(getContext(), moon.getDietColor()));
		}

		/**
		 * get phase name to print
		 *
		 * @param item phase DAO
		 * @return phase name string resource
		 */
		private int phaseName(Moon item) {
			return item.getPhaseName();
		}

		/**
		 * get phase description to print
		 *
		 * @param item phase DAO
		 * @return phase spanned description
		 */
		private Spanned phaseDescription(Moon item) {
			return item.getPhaseDesc(getContext());
		}

		/**
		 * get phase image
		 *
		 * @param item phase DAO
		 * @return phase image
		 */
		private int phaseImage(Moon item) {
			return item.getPhaseImage();
		}

		public Moon getItem(int position) {
			return mDayList.get(position);
		}

		@Override
		public int getItemCount() {
			// A null list counts as empty rather than failing.
			return mDayList == null ? 0 : mDayList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void onItemClick(View view, int position) {
			// Empty placeholder entries cannot be selected.
			Moon item = mDayList.get(position);
			if (!item.isEmpty()) {
				Calendar calendar = (Calendar) item.getCurrentCalendar().clone();
				// The day is made current and its phase recalculated before the daily view opens,
				// so that view starts on the tapped day. The host activity must be a MainActivity.
				PhaseManager.setCurrentDay(calendar);
				PhaseManager.calculateCurrentPhase();
				((MainActivity) getActivity()).showDailyView();
				Log.d(TAG, "Day is selected: " + calendar.toString());
			}
		}
	}

	/**
	 * View Holder
	 */
	private static class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		final ItemClickListener mItemClickListener;
		final TextView mTitleTextView;
		final TextView mDayTextView;
		final TextView mDescriptionTextView;
		final ImageView mImageView;


		final TextView widgetTVHunting;
		final ImageView widgetiVHunting;
		final TextView widgetTVFishing;
		final ImageView widgetiVFishing;
		final TextView widgetTVHaircut;
		final ImageView widgetiVHaircut;
		final TextView widgetTVSowing;
		final ImageView widgetiVSowing;
		final TextView widgetTVPruning;
		final ImageView widgetiVPruning;
		final TextView widgetTVRitual;
		final ImageView widgetiVRitual;
		final TextView widgetTVDiet;
		final ImageView widgetiVDiet;

		/**
		 * Constructor
		 *
		 * @param itemView        current view
		 * @param itemClickListener on click interface
		 */
		public ViewHolder(View itemView, ItemClickListener itemClickListener) {
			super(itemView);
			mTitleTextView = itemView.findViewById(android.R.id.text1);
			mDayTextView = itemView.findViewById(R.id.textViewDay);
			mDescriptionTextView = itemView.findViewById(android.R.id.text2);
			mImageView = itemView.findViewById(android.R.id.icon);


			mItemClickListener = itemClickListener;
			itemView.setOnClickListener(this);


			widgetTVHunting = itemView.findViewById(R.id.widgetTVHunting);
			widgetiVHunting = itemView.findViewById(R.id.widgetiVHunting);
			widgetTVFishing = itemView.findViewById(R.id.widgetTVFishing);
			widgetiVFishing = itemView.findViewById(R.id.widgetiVFishing);
			widgetTVHaircut = itemView.findViewById(R.id.widgetTVHaircut);
			widgetiVHaircut = itemView.findViewById(R.id.widgetiVHaircut);
			widgetTVSowing = itemView.findViewById(R.id.widgetTVSowing);
			widgetiVSowing = itemView.findViewById(R.id.widgetiVSowing);
			widgetTVPruning = itemView.findViewById(R.id.widgetTVPruning);
			widgetiVPruning = itemView.findViewById(R.id.widgetiVPruning);
			widgetTVRitual = itemView.findViewById(R.id.widgetTVRitual);
			widgetiVRitual = itemView.findViewById(R.id.widgetiVRitual);
			widgetTVDiet = itemView.findViewById(R.id.widgetTVDiet);
			widgetiVDiet = itemView.findViewById(R.id.widgetiVDiet);
		}

		/**
		 * Notify the click
		 *
		 * @param v current view
		 */
		@Override
		public void onClick(View v) {
			mItemClickListener.onItemClick(v, getAdapterPosition());
		}
	}

	/**
	 * Interface to know what's being clicked
	 */
	interface ItemClickListener {
		void onItemClick(View view, int pos);
	}


}
