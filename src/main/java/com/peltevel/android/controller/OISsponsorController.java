/*
 * Registers as the model's sponsor listener. Each show rebuilds the label's text, colours, size
 * and place from OISconfig, and hide only makes it invisible.
 */
package com.peltevel.android.controller;

import android.graphics.Color;
import android.view.View;

import com.peltevel.android.model.OISconfig;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.view.OISsponsorView;

/**
 * Shows the sponsor label from its settings while a linear ad plays.
 */
public class OISsponsorController {

	private OISmodel model;

	public OISsponsorController(OISmodel model) {
		this.model = model;

		model.setSponsorListener(new OISmodel.SponsorListener() {
			@Override
			public void onShowSponsor() {
				showSponsor();
			}

			@Override
			public void onHideSponsor() {
				hideSponsor();
			}
		});
	}

	private void showSponsor() {
		OISconfig config = model.getConfig();
		OISsponsorView view = model.getSponsorView();

		view.getTextView().setText(config.getSponsorText());
		// Color.parseColor throws IllegalArgumentException for a colour string it cannot read, at
		// show time.
		view.getTextView().setTextColor(Color.parseColor(config.getSponsorTextColor()));
		view.getTextView().setTextSize(config.getSponsorTextSize());
		view.getTextView().setBackgroundColor(Color.parseColor(config.getSponsorBarColor()));
		view.placeTo(config.getSponsorBarPosition(), config.getSponsorBarAlign());

		view.setVisibility(View.VISIBLE);
		// Moves the label to the top of its parent's drawing order.
		view.bringToFront();
	}

	private void hideSponsor() {
		// INVISIBLE leaves the view in its parent for the next show.
		model.getSponsorView().setVisibility(View.INVISIBLE);
	}

	public void skip() {
		hideSponsor();
	}
}
