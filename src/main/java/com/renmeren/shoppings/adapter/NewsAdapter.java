/*
 * Fills a list view with Novidade items. getView inflates a homenews_item row, shows the first ten
 * characters of the date, the title and a Picasso-loaded image. It also wires a tap that gives
 * accessibility feedback and opens NewsActivity with the item as the "news" extra.
 */
package com.renmeren.shoppings.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.NewsActivity;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.novidades.Novidade;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

ImageLoader mImageLoader;
List<Novidade> list;
Context context;

	public NewsAdapter(List<Novidade> list, Context context) {
		this.list = list;
		this.context = context;
		
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Novidade getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on each call and the convertView handed in is replaced, so no view
		// is reused between positions.
		convertView = mLayoutInflater.inflate(R.layout.homenews_item, null);

		ImageView imageView = (ImageView) convertView.findViewById(R.id.newsImage);


		TextView textView = (TextView) convertView.findViewById(R.id.newsTitulo);
		TextView textViewDate = (TextView) convertView.findViewById(R.id.newsDate);
		RelativeLayout relative = (RelativeLayout) convertView.findViewById(R.id.newsLayout);

		textViewDate.setTypeface(MyApp.klavika_bold_bold);
		textView.setTypeface(MyApp.klavika_bold_bold);

		String date = getItem(position).getDtPublicacaoString();
		if (date != null) {
			// Keeps the first ten characters; a non-null date shorter than that throws
			// StringIndexOutOfBoundsException.
			date = date.substring(0, 10);
			textViewDate.setText(date);
		} else {
			// INVISIBLE rather than GONE keeps the date's space in the row layout.
			textViewDate.setVisibility(View.INVISIBLE);
		}


		textView.setText(getItem(position).getTitulo());




		// These calls replace the fonts set above, so the title ends up regular and the date in
		// klavika_bold.
		textView.setTypeface(MyApp.klavika_regular);
		textViewDate.setTypeface(MyApp.klavika_bold);

		relative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Feedback comes before starting the activity, and the item is looked up again by
				// the position captured at bind time.
				ConfigAccessibilityManager.getInstance(context).feedbackClickContext(v);
				Intent i = new Intent(context, NewsActivity.class);
				i.putExtra("news", getItem(position));
				context.startActivity(i);
			}
		});

		Picasso
				.get()
				.load(getItem(position).getImagemURLCompleta())
				.error(R.drawable.placeholder_novidades)
				.placeholder(R.drawable.placeholder_novidades)
				.fit()
				.centerCrop()
				.into(imageView);


		return convertView;
	}


	private class Holder {
		public ImageView imageView;
	}
}
