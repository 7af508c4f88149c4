/*
 * Fills a list of search-result articles from an ArrayList, showing each title and its HTML
 * content with clickable links. It uses the tag-holder pattern: a new row is inflated once, its
 * text views and fonts are set up then, and the holder is stored as the view's tag for reuse. The
 * adapter also records the highest position it has been asked to draw.
 */
package com.calberio.paperboy.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.dataobjs.holder.SearchResultsHolder;
import com.calberio.paperboy.dataobjs.server.Article;
import com.calberio.paperboy.datatypes.PaperBoyContext;

import java.util.ArrayList;

public class SearchResultsAdapter extends ArrayAdapter<Article> {
  private final Context context;
  private final ArrayList<Article> articles;
  private int maxPosition;
  /**
   * This is reassigned on every getView call and always refers to the row being bound at that
   * moment.
   */
  private SearchResultsHolder holder;

  public SearchResultsAdapter(Context context, ArrayList<Article> items) {
    super(context, 0, items);
    this.context = context;
    this.articles = items;
    maxPosition = 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    // Only new rows are inflated and given fonts. Recycled rows fetch their holder from the tag,
    // so fonts are set once per row view.
    if (view == null) {
      LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflating with a null parent means the layout parameters of the row's root element are not
      // applied.
      view = layoutInflater.inflate(R.layout.search_item_row, null);
      holder = new SearchResultsHolder();
      holder.title = (TextView) view.findViewById(R.id.headline);
      holder.desc = (TextView) view.findViewById(R.id.articleSummary);
      holder.author = (TextView) view.findViewById(R.id.source);
      holder.pubDate = (TextView) view.findViewById(R.id.pubDateTime);
      holder.title.setTypeface(PaperBoyContext.getCondensedFont(), Typeface.BOLD);
      holder.desc.setTypeface(PaperBoyContext.getLightFont());
      holder.author.setTypeface(PaperBoyContext.getLightFont());
      holder.pubDate.setTypeface(PaperBoyContext.getLightFont());
      view.setTag(holder);
    } else {
      holder = (SearchResultsHolder) view.getTag();
    }
    Article searchResult = articles.get(position);
    // For a null entry, a recycled row keeps the text it showed before.
    if (searchResult != null) {
      holder.title.setText(searchResult.getTitle());
      // getContent() must be non-null here. When its text is null or empty, desc is cleared.
      if (!TextUtils.isEmpty(searchResult.getContent().getContent())) {
        holder.desc.setText(Html.fromHtml(searchResult.getContent().getContent()));
        // LinkMovementMethod makes the links parsed from the HTML respond to taps.
        holder.desc.setMovementMethod(LinkMovementMethod.getInstance());
      } else {
        holder.desc.setText(null);
      }
    }
    // For example, drawing positions 0 to 5 and then scrolling back to 2 leaves maxPosition at 5.
    if (maxPosition < position) {
      maxPosition = position;
    }
    return view;
  }
}
