package net.zalralio.moon.ui.phases;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import net.zalralio.moon.R;
import net.zalralio.moon.manager.PhaseManager;
import net.zalralio.moon.ui.AdFragment;
import net.zalralio.moon.ui.phases.util.MonthlyDayAdapter;
import net.zalralio.moon.ui.phases.util.MonthlyLabelAdapter;
import net.zalralio.moon.ui.util.LogHelper;
import net.zalralio.moon.ui.util.StringUtils;

/**
 * Monthly calendar grid for PhaseManager's shared current day, with one icon per CalendarShow
 * choosing what each day cell shows.
 */
public class PhasesFragmentMonth extends AdFragment implements CalendarDatePickerDialogFragment.OnDateSetListener {

	private static final String TAG = LogHelper.makeLogTag(PhasesFragmentMonth.class);


	/**
	 * Static, so every instance shares it. forceUpdateCurrentPhase sets it, and only the finished
	 * background load clears it. While it is false, updateCurrentPhase does nothing.
	 */
	private static boolean mustUpdateView = false;
	private PhaseManager.CalendarShow currentShow;

	/**
	 * Static cache holding one adapter per month. The key is the year, a colon and Calendar's
	 * zero-based month, so the third month of year Y is "Y:2". Nothing here removes entries.
	 */
	private final static TreeMap<String, MonthlyDayAdapter> monthsCache = new TreeMap<>();
	private final List<ImageView> calendarViewsNavigation = new ArrayList<>();

	private RecyclerView recyclerView;

	private TextView tvYear;
	private TextView tvCurrentMonth;

	private GridView gridItemDayLabels;

	public PhasesFragmentMonth() {
		super();
		currentShow = PhaseManager.CalendarShow.PHASES;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout containing a title and body text.
		View rootView = inflater.inflate(R.layout.fragment_phases_month, container, false);

		// Set listener for buttons: previous, next
		ImageView ivPerformNext = rootView.findViewById(R.id.ivPerformNext);
		ivPerformNext.setOnClickListener(v -> performNextMonth());

		ImageView ivPerformPrevious = rootView.findViewById(R.id.ivPerformPrevious);
		ivPerformPrevious.setOnClickListener(v -> performPreviousMonth());

		// Set listener for Text: year, current month
		View.OnClickListener yearMonthListener = v -> openDatePicker();
		View.OnLongClickListener yearMonthLongListener = v -> {
			performResetMonth();
			return true;
		};

		tvYear = rootView.findViewById(R.id.tv_text1);
		tvYear.setOnClickListener(yearMonthListener);
		tvYear.setOnLongClickListener(yearMonthLongListener);

		tvCurrentMonth = rootView.findViewById(R.id.tv_text2);
		tvCurrentMonth.setOnClickListener(yearMonthListener);
		tvCurrentMonth.setOnLongClickListener(yearMonthLongListener);

		// Lay down the week of days (titles).
		gridItemDayLabels = rootView.findViewById(R.id.GridDaysLabels);
		// Seven columns, one per weekday label, matching the seven-span day grid below.
		gridItemDayLabels.setNumColumns(7);
		gridItemDayLabels.setAdapter(new MonthlyLabelAdapter(getActivity()));

		//Lay down a grid with all days and their shown phases
		recyclerView = rootView.findViewById(R.id.recyclerDayPhaseItem);
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 7);
		recyclerView.setLayoutManager(layoutManager);


		// Set listeners for menu icons.
		ImageView navPhases = rootView.findViewById(R.id.navPhases);
		// Icons are added in the order that markAllNavigationViewAsUnchecked expects. It indexes
		// this list by CalendarShow ordinal, so the two orders must match. A recreated view
		// replaces the icons of the view before.
		calendarViewsNavigation.clear();
		calendarViewsNavigation.add(navPhases);
		navPhases.setOnClickListener(v -> updateCurrentPhase(PhaseManager.CalendarShow.PHASES));

		ImageView navZodiac = rootView.findViewById(R.id.navZodiac);
		calendarViewsNavigation.add(navZodiac);
		navZodiac.setOnClickListener(v -> updateCurrentPhase(PhaseManager.CalendarShow.ZODIAC));

		ImageView navSowing = rootView.findViewById(R.id.navSowing);
		calendarViewsNavigation.add(navSowing);
		navSowing.setOnClickListener(v -> updateCurrentPhase(PhaseManager.CalendarShow.SOWING));

		ImageView navPruning = rootView.findViewById(R.id.navPruning);
		calendarViewsNavigation.add(navPruning);
		navPruning.setOnClickListener(v -> updateCurrentPhase(PhaseManager.CalendarShow.PRUNING));

		ImageView navFishing = rootView.findViewById(R.id.navFishing);
		calendarViewsNavigation.add(navFishing);
		navFishing.setOnClickListener(v -> updateCurrentPhase(PhaseManager.CalendarShow.FISHING));

		ImageView navHunting = rootView.findViewById(R.id.navHunting);
		calendarViewsNavigation.add(navHunting);
		navHunting.setOnClickListener(v -> updateCurrentPhase(PhaseManager.CalendarShow.HUNTING));

		ImageView navHaircut = rootView.findViewById(R.id.navHaircut);
		calendarViewsNavigation.add(navHaircut);
		navHaircut.setOnClickListener(v -> updateCurrentPhase(PhaseManager.CalendarShow.HAIRCUT));

		ImageView navRitual = rootView.findViewById(R.id.navRitual);
		calendarViewsNavigation.add(navRitual);
		navRitual.setOnClickListener(v -> updateCurrentPhase(PhaseManager.CalendarShow.RITUAL));

		ImageView navDiet = rootView.findViewById(R.id.navDiet);
		calendarViewsNavigation.add(navDiet);
		navDiet.setOnClickListener(v -> updateCurrentPhase(PhaseManager.CalendarShow.DIET));

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		createAdView(view, R.id.adView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads whenever the fragment returns, because PhaseManager's current day is shared and
		// the weekly view also sets it.
		forceUpdateCurrentPhase();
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
		// This tag must match the check in onDateSet. Callbacks from dialogs with any other tag
		// are ignored.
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
		// like Calendar.MONTH, which is the value used to preselect the picker.
		Calendar newDate = Calendar.getInstance();
		newDate.set(Calendar.YEAR, year);
		newDate.set(Calendar.MONTH, monthOfYear);
		newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		PhaseManager.setCurrentDay(newDate);

		forceUpdateCurrentPhase();
	}

	/**
	 * Sets the current Calendar to the current date and update current phase.
	 */
	private void performResetMonth() {
		PhaseManager.setCurrentDay(new Date());
		forceUpdateCurrentPhase();
	}

	/**
	 * Moves the current Calendar to the previous month and update current phase.
	 */
	private void performPreviousMonth() {
		// Calendar.add clamps the day of month, so the 31st moved into a 30-day month becomes the
		// 30th.
		PhaseManager.getCurrentDay().add(Calendar.MONTH, -1);
		forceUpdateCurrentPhase();
	}

	/**
	 * Moves the current Calendar to the next month and update current phase.
	 */
	private void performNextMonth() {
		PhaseManager.getCurrentDay().add(Calendar.MONTH, 1);
		forceUpdateCurrentPhase();
	}

	/**
	 * Updates the monthly view.
	 */
	private void updateCurrentPhase() {
		if (mustUpdateView) {
			gridItemDayLabels.setAdapter(new MonthlyLabelAdapter(getActivity()));
			// Loads the month off the UI thread behind a progress indicator; only these loads, one
			// after another, touch the cache. The flag is cleared only in onPostExecute, after the
			// grid is bound.
			final AsyncTask<Void, Void, MonthlyDayAdapter> task = new AsyncTask<Void, Void, MonthlyDayAdapter>() {
				@Override
				protected void onPreExecute() {
					showProgress();
					super.onPreExecute();
				}

				@Override
				protected MonthlyDayAdapter doInBackground(final Void... nothing) {
					return getData();
				}

				@Override
				protected void onPostExecute(final MonthlyDayAdapter result) {
					showCurrentData(result);
					mustUpdateView = false;

					dismissProgress();
					super.onPostExecute(result);
				}
			};
			task.execute();
		}
	}

	/**
	 * Manages the adapter for the data source, calendar data.
	 */
	private MonthlyDayAdapter getData() {
		int month = PhaseManager.getCurrentDay().get(Calendar.MONTH);
		String key = PhaseManager.getCurrentDay().get(Calendar.YEAR) + ":" + month;
		// A cached adapter keeps its days but is switched to the current selection, which may have
		// changed since it was stored.
		if (monthsCache.containsKey(key)) {
			MonthlyDayAdapter monthlyDayAdapter = monthsCache.get(key);
			monthlyDayAdapter.show(currentShow);
			return monthlyDayAdapter;
		}
		// Built from PhaseManager's current month the first time that month is requested.
		MonthlyDayAdapter monthlyDayAdapter = new MonthlyDayAdapter(getActivity(), PhaseManager.getAMonthFromCurrent(), currentShow);
		monthsCache.put(key, monthlyDayAdapter);
		return monthlyDayAdapter;
	}

	/**
	 * Is the received calendar from this month?
	 *
	 * @param calendar the calendar to check if it's from this month.
	 * @return true when it's from this month.
	 */
	private boolean isThisMonth(Calendar calendar) {
		// Compares against the real today, not PhaseManager's current day; month and year must
		// both match.
		Calendar today = Calendar.getInstance();
		return today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
				today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);

	}

	private void markAllNavigationViewAsUnchecked() {
		for (ImageView navigationView : calendarViewsNavigation) {
			navigationView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorText));
		}
		// Only the selected icon gets the accent tint; the list index is the CalendarShow ordinal.
		calendarViewsNavigation.get(currentShow.ordinal()).setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));
	}

	/**
	 * Binds the adapter for the data source, calendar data, with the grid and fills correct values to labels.
	 *
	 * @param listAdapter the adapter to load into the listView
	 */
	private void showCurrentData(MonthlyDayAdapter listAdapter) {
		// Show the data.
		if (isVisible()) {
			recyclerView.setAdapter(listAdapter);
			markAllNavigationViewAsUnchecked();
			if (isThisMonth(PhaseManager.getCurrentDay())) {
				tvCurrentMonth.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
			} else {
				tvCurrentMonth.setTextColor(ContextCompat.getColor(getContext(), R.color.colorText));
			}
			tvCurrentMonth.setText(StringUtils.getMonths(PhaseManager.getCurrentDay().get(Calendar.MONTH)));
			tvYear.setText(String.valueOf(PhaseManager.getCurrentDay().get(Calendar.YEAR)));
			System.gc();
		} else {
			Log.d(TAG, "Monthly View is not Visible");
		}
	}

	/**
	 * Force the update of the monthly view and adapter.
	 */
	private void forceUpdateCurrentPhase() {
		// Sets the flag first, because updateCurrentPhase does nothing while it is false.
		mustUpdateView = true;
		updateCurrentPhase();
	}

	/**
	 * Update a monthly view changing current data shown.
	 *
	 * @param currentShow sets the selected phase view.
	 */
	private void updateCurrentPhase(PhaseManager.CalendarShow currentShow) {
		PhaseManager.CalendarShow before = this.currentShow;
		this.currentShow = currentShow;
		// Reloads only when the selection actually changes; tapping the already selected icon does
		// nothing.
		if (before != currentShow) {
			forceUpdateCurrentPhase();
		}
	}
}
