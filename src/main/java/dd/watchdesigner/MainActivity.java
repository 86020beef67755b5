/*
 * Builds the home screen: a list whose header holds the title, the designer line, a swipeable
 * pager of preview images and a row of page-indicator dots, followed by four option rows. Swiping
 * the pager recolours the dots. Tapping a row either opens a store page, an email or the ambient
 * settings screen, and it also records an analytics event named after the row. On creation the
 * screen starts WatchService. It reads Parse remote config first from the cached copy and then
 * from a background fetch, and the link targets come from that config.
 */
package dd.watchdesigner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ConfigCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseConfig;
import com.parse.ParseException;

import dd.watchdesigner.anchor.R;
import dd.watchdesigner.service.WatchService;

import java.util.ArrayList;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Option rows in display order, filled by setupListContent. Both adapter rows and onItemClick
     * index into it, and onItemClick subtracts one for the header.
     */
    public ArrayList<OptionItem> list = new ArrayList<OptionItem>();
    private ParseConfig config;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        ParseAnalytics.trackAppOpened(getIntent());

        ListView list = (ListView) findViewById(R.id.list);

        // The header is added to the ListView, so it scrolls with the rows and takes list position
        // 0.
        View header = LayoutInflater.from(this).inflate(R.layout.list_header, null);
        ((TextView) header.findViewById(R.id.title)).setText(Cons.TITLE);
        ((TextView) header.findViewById(R.id.signature)).setText(Cons.DESIGNER);
        list.addHeaderView(header);

        BaseAdapter adapter = new WatchOptionAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        int width = getWindowManager().getDefaultDisplay().getWidth();
        // Keeps the pager at a 1080:870 width-to-height ratio with integer division; for example,
        // width 720 gives 720*870/1080 = 580 pixels high.
        int height = width*870/1080;

        // Filling the list after setAdapter still works, because the adapter reads list.size()
        // each time the ListView asks for the count.
        setupListContent();

        // The pager lives inside the header view, so it is looked up there.
        pager = (ViewPager) header.findViewById(R.id.pager);
        pager.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        pager.setAdapter(new WatchPagerAdapter());
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Moves the lit dot to the newly selected page.
                setupPagerIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        startService(new Intent(this, WatchService.class));

        // Sets the initial dot state for page 0 before any swipe happens.
        setupPagerIndicator();

        // The cached config gives onItemClick usable values at once. The background fetch replaces
        // it only when no exception is reported; otherwise the cached copy stays in use.
        config = ParseConfig.getCurrentConfig();
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
                if (e==null) {
                    MainActivity.this.config = config;
                }
            }
        });
    }

    /**
     * Clearing first means a repeated call rebuilds the four rows instead of appending duplicates.
     * Each tag becomes the analytics event name for its row.
     */
    private void setupListContent() {
        list.clear();
        list.add(new OptionItem(R.drawable.icon_watch, R.string.main_morewatchface_title, R.string.main_morewatchface_description, "more_watches"));
        list.add(new OptionItem(R.drawable.icon_battery, R.string.main_ambientmode_title, R.string.main_ambientmode_description, "youtube_howto"));
        list.add(new OptionItem(R.drawable.icon_contact, R.string.main_contact_title, R.string.main_contact_description, "contact_us"));
        list.add(new OptionItem(R.drawable.icon_rate, R.string.main_rate_title, R.string.main_rate_description, "rate"));
    }

    /**
     * For each child of the indicator layout, index i shows paging_on when it equals the current
     * page and paging_off otherwise. Children at index PREVIEW_COUNT or higher are hidden, so with
     * PREVIEW_COUNT 3 and five dots, dots 3 and 4 are gone.
     */
    private void setupPagerIndicator() {

        int current = pager.getCurrentItem();

        LinearLayout indicator = (LinearLayout) findViewById(R.id.pager_indicator);

        for (int i = 0; i < indicator.getChildCount(); i++) {

            ImageView iv = (ImageView) indicator.getChildAt(i);

            if (i == current) {
                // on
                iv.setImageResource(R.drawable.paging_on);
            } else {
                // off
                iv.setImageResource(R.drawable.paging_off);
            }

            if (Cons.PREVIEW_COUNT <= i) {
                iv.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

        // position 0 is the list header
        if (position < 1) {
            return;
        }

        Intent intent = null;

        // Subtracting one maps the list position to the row index; for example, position 1 is row
        // 0, "more_watches".
        OptionItem item = list.get(position-1);

        // The row is recognised by its icon resource, so each option must keep a distinct icon for
        // the right action to run.
        switch (item.iconResId) {
        case R.drawable.icon_watch:
            // The remote key "uri_more_watch" wins over the built-in store search link when it is
            // present in the config.
            Uri uri = Uri.parse(config.getString("uri_more_watch", "market://search?q=pub:SampleStudio"));
            Cons.log("urieee"+uri.toString());
            intent=new Intent(Intent.ACTION_VIEW, uri);
            break;
        case R.drawable.icon_battery:
            intent = new Intent(this, SettingAmbientActivity.class);
            break;
        case R.drawable.icon_contact:
            // The literal text "Cons.TITLE" in the address, whether from config or the default, is
            // replaced with the app title before parsing.
            Uri uriEmail = Uri.parse(config.getString("uri_send_email", "mailto:support@studio.example?subject=[WatchFace:Cons.TITLE]").replace("Cons.TITLE", Cons.TITLE));
            intent=new Intent(Intent.ACTION_VIEW, uriEmail);
            break;
        case R.drawable.icon_rate:
            // Points the store at this app's own package name.
            Uri uriRate = Uri.parse("market://details?id="+getPackageName());
            intent=new Intent(Intent.ACTION_VIEW, uriRate);
            break;
        }

        // The intent stays null only when the icon matches no case, and then nothing is launched.
        if (intent!=null) {
            startActivity(intent);
        } 

        // The event is recorded for every tapped row, even when no activity was started.
        ParseAnalytics.trackEventInBackground(item.tag);
    }

    /**
     * Resolves the title and description strings once at construction through the enclosing
     * activity's getString, so it can only be created from a live MainActivity.
     */
    public class OptionItem {

        private final int iconResId;
        private final String title;
        private final String description;
        private final String tag;

        public OptionItem(int iconResId, int title, int description, String tag) {
            this.iconResId = iconResId;
            this.title = getString(title);
            this.description = getString(description);
            this.tag = tag;
        }
    }

    /**
     * Supplies rows from list to the ListView. getItem and getItemId return fixed values;
     * onItemClick reads list directly instead.
     */
    public class WatchOptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row view when the ListView offers one, and inflates only when none
            // is available.
            if (convertView == null) {
                convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_setting, null);
            }

            OptionItem item = list.get(position);

            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.icon);
            ivIcon.setImageResource(item.iconResId);

            TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
            tvTitle.setText(item.title);

            TextView tvDescr = (TextView) convertView.findViewById(R.id.description);
            tvDescr.setText(item.description);

            return convertView;
        }

    }

    /**
     * Shows PREVIEW_COUNT preview images, one ImageView per page.
     */
    public class WatchPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Cons.PREVIEW_COUNT;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ImageView iv = new ImageView(MainActivity.this);

            // Finds the drawable by name from the page number; for example, position 0 looks up
            // "preview_01" and position 2 looks up "preview_03".
            int drawableResourceId = getResources().getIdentifier("preview_0"+(position+1), "drawable", getPackageName());
            iv.setImageResource(drawableResourceId);

            // The page view is added to the container here and returned as the page's key object.
            container.addView(iv, 0);

            return iv;
        }

        /**
         * Removes the page view that instantiateItem added, once the pager drops that page.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
           ((ViewPager) container).removeView((View) object);
       }

       @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, so identity comparison matches them.
            return view == object;
        }

    }

}
