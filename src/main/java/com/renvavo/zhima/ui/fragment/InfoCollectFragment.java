/*
 * Builds a profile screen for a baby's sex and birthday, prefilled from the stored token user.
 * onCreate fetches that user. onCreateView then inflates the layout, loads the sex and age-range
 * string arrays, finds the views, sets up the birthday picker and checks a sex radio button. This
 * order matters because each step reads what the one before it set.
 */
package com.renvavo.zhima.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioGroup;

import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.ui.activity.GuideActivity;

import java.lang.reflect.Field;
import java.util.Calendar;

public class InfoCollectFragment extends BaseFragment
{
	private User user;
	private View contextView;
	private RadioGroup sexRG;
	private DatePicker birthdayPicker;
	private String[] babysex;
	private String[] ages;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (GuideActivity)getActivity();
		user = TokenUtils.getUser();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		contextView = inflater.inflate(R.layout.fragment_info_collect, null, false);
		
		babysex = getResources().getStringArray(R.array.sex);
		ages = getResources().getStringArray(R.array.age_range);
		
		initView();
		initListener();
		initData();
		
		return contextView;
	}
	
	private void initView()
	{
		sexRG = (RadioGroup)contextView.findViewById(R.id.sex_rg);
		birthdayPicker = (DatePicker) contextView.findViewById(R.id.birthdayPicker);
	}
	
	private void initListener()
	{
		sexRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
			}
		});
		
		// Without a usable stored birthday, the picker starts at today's month and day, five years
		// back.
		int year = Calendar.getInstance().get(Calendar.YEAR) - 5;
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		String date = user.getBabyBirthday();
		
		// The 年/月/日 markers are removed and the rest is split on dashes, so only a dash-separated
		// value gives three parts. For example "2015-03-08" gives year 2015, month 2 (DatePicker
		// months are zero-based) and day 8. Any other part count keeps the default, and a
		// non-numeric part makes Integer.valueOf throw.
		if (!TextUtils.isEmpty(date))
		{
			date = date.replace("年", "");
			date = date.replace("月", "");
			date = date.replace("日", "");
			String[] babybirthdayDate = date.split("-");
			if (babybirthdayDate.length == 3)
			{
				year = Integer.valueOf(babybirthdayDate[0]);
				month = Integer.valueOf(babybirthdayDate[1]) - 1;
				day = Integer.valueOf(babybirthdayDate[2]);
			}
		}
		
		birthdayPicker.init(year, month, day, new DatePicker.OnDateChangedListener()
		{
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
			}
		});
	}

	private void initData()
	{
		int sexId = 0;
		String sex = null;
		// A stored sex of 0 picks the second array entry and so the female button; any other value
		// picks the first entry and the male button, provided the two entries differ.
		if (user.getBabySex() == 0)
		{
			sex = babysex[1];
		}
		else
		{
			sex = babysex[0];
		}
		
		if (!TextUtils.isEmpty(sex))
		{
			if (sex.equals(babysex[0]))
			{
				sexId = R.id.sex_male;
			}
			else
			{
				sexId = R.id.sex_female;
			}
			
			if (sexId != 0)
			{
				sexRG.check(sexId);
			}
		}
	}
	
	
	/**
	 * Maps the fourth to seventh entries of the age-range array to 0 through 3. Any other string,
	 * including one equal to the first three entries, also yields 0, and a null age throws.
	 */
	int getAgeString(String age)
	{
		int idx = 0;
		if (age.equals(ages[3]))
		{
			idx = 0;
		}
		else if (age.equals(ages[4]))
		{
			idx = 1;
		}
		else if (age.equals(ages[5]))
		{
			idx = 2;
		}
		else if (age.equals(ages[6]))
		{
			idx = 3;
		}
		return idx;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		// Clears the support Fragment's private child fragment manager by reflection after
		// detaching. If the field is not found or cannot be set, the exception is only printed and
		// the detach still completes.
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			
			childFragmentManager.set(this, null);
		} catch(NoSuchFieldException nse) {
			nse.printStackTrace();
		} catch(IllegalAccessException iae) {
			iae.printStackTrace();
		}
	}
}
