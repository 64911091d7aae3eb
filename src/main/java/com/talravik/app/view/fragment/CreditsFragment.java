/*
 * Lists ways to earn or buy credits in a recycler view, under a country rates panel and a country
 * selector. onCreateView builds two lists, earn options under a title entry and purchase options
 * under another, and appends the second onto the first. It hands the combined list to a
 * CreditAdaptor with a linear layout and dividers. Each entry carries an icon, a title, a
 * description and the activity class tied to it. On every resume the fragment posts a
 * SetUpSDKEvent for the offer wall on the app bus.
 */
package com.talravik.app.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.fyber.ads.ofw.OfferWallActivity;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.SetUpSDKEvent;
import com.talravik.app.view.EarnActionDataObject;
import com.talravik.app.view.PurchaseActionDataObject;
import com.talravik.app.view.activity.PurchaseProductsActivity;
import com.talravik.app.view.activity.ShareToEarnCreditsActivity;
import com.talravik.app.view.activity.WatchVideosActivity;
import com.talravik.app.view.adaptor.CreditAdaptor;
import com.talravik.app.view.util.CountryRatesComponent;
import com.talravik.app.view.util.CountrySelector;
import com.talravik.app.view.util.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CreditsFragment extends BaseFragment {

	@Bind(R.id.recyclerview)
	RecyclerView recyclerView;

	@Bind(R.id.cv_country_rates)
	CountryRatesComponent countryRatesComponent;

	@Bind(R.id.cv_country_flag_selector)
	CountrySelector countrySelector;

	private CreditAdaptor adaptor;

	/**
	 * An empty argument Bundle is attached, so getArguments is non-null in onCreate.
	 */
	public static CreditsFragment newInstance() {
		CreditsFragment fragment = new CreditsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Asks for the SDK to be set up
		TalraVikApp.bus().post(new SetUpSDKEvent(getActivity(), SetUpSDKEvent.OFFERWALL));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View mView = inflater.inflate(R.layout.fragment_credits, container, false);

		initializeFragment(mView);
		List<EarnActionDataObject> combinedList = createEarnCreditsList();
		// Purchase entries follow the earn entries in one list. This needs a mutable list, which
		// createEarnCreditsList provides with an ArrayList.
		combinedList.addAll(createPurchaseList());
		setUpRecyclerView(recyclerView, combinedList);
		// The selector's hashCode is passed to the rates component as its request code.
		countryRatesComponent.setRequestCode(countrySelector.hashCode());
		return mView;
	}

	/**
	 * Replaces the adaptor field on each call. Each call also adds another divider decoration, so
	 * it runs once per created view here.
	 */
	public void setUpRecyclerView(RecyclerView recyclerView, List<EarnActionDataObject> list) {
		adaptor = new CreditAdaptor(getActivity(), list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adaptor);
		recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.abc_list_divider_mtrl_alpha)));
	}

	private List<EarnActionDataObject> createEarnCreditsList() {

		// Capacity 4 fits the title entry plus the three earn entries.
		List<EarnActionDataObject> earnActionDataObjectList = new ArrayList<>(4);
		// Built from a single string, unlike the full entries below, and used as the section
		// title.
		earnActionDataObjectList.add(new EarnActionDataObject("Ways to Earn Credits"));
		earnActionDataObjectList.add(
			new EarnActionDataObject(
				R.mipmap.ic_cash_money,
				getString(R.string.offerwall),
				"50 free offers left to complete and earn credits",
				OfferWallActivity.class
			)
		);
		earnActionDataObjectList.add(
			new EarnActionDataObject(
				R.mipmap.ic_watch_videos,
				getString(R.string.watch_video),
				"You have already watched 3 videos",
				WatchVideosActivity.class
			)
		);
		earnActionDataObjectList.add(
			new EarnActionDataObject(
				R.mipmap.ic_share,
				getString(R.string.social_share),
				getString(R.string.social_share_description),
				ShareToEarnCreditsActivity.class
			)
		);
		return earnActionDataObjectList;
	}

	private List<EarnActionDataObject> createPurchaseList() {
		// Capacity 3, while two entries are added.
		List<EarnActionDataObject> purchaseActionDataObjectList = new ArrayList<>(3);
		purchaseActionDataObjectList.add(new EarnActionDataObject("Purchase Products"));
		// Stored in a list of EarnActionDataObject, so it must be a subtype. It takes an extra
		// "credit" string before the activity class.
		purchaseActionDataObjectList.add(
			new PurchaseActionDataObject(
				R.mipmap.ic_wallet,
				getString(R.string.purchase_credits),
				getString(R.string.purchase_credits_description),
				"credit",
				PurchaseProductsActivity.class
			)
		);
		return purchaseActionDataObjectList;
	}
}
