package com.peltevel.android.controller;

import com.peltevel.android.model.OISconst;
import com.peltevel.android.model.OISmodel;

/**
 * Starts the preroll, midroll and postroll slots.
 */
public class OISmainController {

	private OISmodel model;

	public OISmainController(OISmodel model) {
		this.model = model;
	}

	public void onBeforeContent() {
		model.setCurrentAdSlot(OISconst.PREROLL);
	}

	public void onAfterContent() {
		model.setCurrentAdSlot(OISconst.POSTROLL);
	}

	/**
	 * Starts the midroll slot when one is due at the content position and no ad plays. The
	 * schedule exists once the content's duration is known.
	 */
	public void checkForMidroll() {
		int position = model.getContentPosition();

		// No midroll starts while an ad plays, and none is due before the schedule exists.
		if (
			model.getConfig().isMidrollInit() &&
			!model.getAdView().isPlaying() &&
			model.getConfig().isMidrollAt(position)
		) {
			// Recorded before the slot is set, so it is in place when the slot starts.
			model.setCurrentMidrollAt(position);
			model.setCurrentAdSlot(OISconst.MIDROLL);
		}
	}
}
