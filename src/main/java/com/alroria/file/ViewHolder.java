/*
 * Bundles two image views and a text view, and has no behaviour.
 */
package com.alroria.file;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	ImageView img;
	TextView text;
	ImageView fileopen;
}
