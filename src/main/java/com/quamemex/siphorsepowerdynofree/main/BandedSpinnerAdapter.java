/*
 * Spinner adapter that shows items in the standard closed style. When highlightGroups is set, it
 * shades drop-down rows in alternating bands of four: dark gray for positions 4–7, 12–15, 20–23
 * and so on up to 84–87, and light gray for the bands in between, including 0–3. Without
 * highlighting, every row is light gray.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class BandedSpinnerAdapter extends ArrayAdapter<Object> {

	/**
	 * Chooses between banded and uniform drop-down rows; set once in the constructor.
	 */
	boolean highlightGroups;

	BandedSpinnerAdapter(Context context, Object[] items, boolean highlightGroups) {
		super(context, android.R.layout.simple_spinner_item, items);
		this.highlightGroups = highlightGroups;
	}

	@Override
	public final View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		// Builds each drop-down row from getView, the closed-spinner row, and restyles it with 15
		// px vertical padding, 15sp black text and multi-line wrapping.
		View v = super.getView(position, convertView, parent);
		TextView tv = (TextView) v.findViewById(android.R.id.text1);
		tv.setPadding(0, 15, 0, 15);
		tv.setTextSize(15f);
		tv.setTextColor(Color.BLACK);
		tv.setSingleLine(false);

		if (highlightGroups) {
			// The first group, positions 0–3, falls through to the light gray at the end.
			if (position < 4) {
				
				
			} else {
				if (position < 8) {
					tv.setBackgroundColor(Color.DKGRAY);
					return v;
				} else {
					// Positions 8–11 fail this test and also reach the light gray at the end; the
					// same happens for 16–19, 24–27 and each later gap.
					if (position >= 12) {
						if (position < 16) {
							tv.setBackgroundColor(Color.DKGRAY);
							return v;
						} else {
							if (position >= 20) {
								if (position < 24) {
									tv.setBackgroundColor(Color.DKGRAY);
									return v;
								} else {
									if (position >= 28) {
										if (position < 32) {
											tv.setBackgroundColor(Color.DKGRAY);
											return v;
										} else {
											if (position >= 36) {
												if (position < 40) {
													tv.setBackgroundColor(Color.DKGRAY);
													return v;
												} else {
													if (position >= 44) {
														if (position < 48) {
															tv.setBackgroundColor(Color.DKGRAY);
															return v;
														} else {
															if (position >= 52) {
																if (position < 56) {
																	tv.setBackgroundColor(Color.DKGRAY);
																	return v;
																} else {
																	if (position >= 60) {
																		if (position < 64) {
																			tv.setBackgroundColor(Color.DKGRAY);
																			return v;
																		}
																		else {
																			if (position >= 68) {
																				if (position < 72) {
																				
																					tv.setBackgroundColor(Color.DKGRAY);
																					return v;
																				}	
																				else {
																					if (position >= 76) {
																						if (position < 80) {					
																							tv.setBackgroundColor(Color.DKGRAY);
																							return v;
																						}	
																						else {
																							if (position >= 84) {
																								if (position < 88) {
																									tv.setBackgroundColor(Color.DKGRAY);
																								}
																								// Returns for every position from 84 on; only 84–87
																								// get dark gray here, and this method sets no colour
																								// for 88 and beyond.
																								return v;
																							}
																							
																						}					
																					}
																				}	
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Reached by every ungrouped position and by every position when highlighting is off.
		tv.setBackgroundColor(Color.LTGRAY);
		return v;
	}
}
