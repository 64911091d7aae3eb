/*
 * Lists countries with one selectable row and gives each row a single-letter section title for the
 * fast scroller. Each holder handles its own click: it flips its view's selected state, then
 * records or clears the choice in a shared SingleSelector. The selector's stored position lets the
 * previously chosen row be refreshed. Binding reads the selector back, so recycled rows show the
 * right state. Each click result is passed to the context, which must implement
 * ListItemClickListenerInterface.
 */
package com.talravik.app.view.adaptor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravik.app.R;
import com.talravik.app.db.Country;
import com.talravik.app.util.SingleSelector;
import com.talravik.app.view.interfaces.ListItemClickListenerInterface;
import com.talravik.app.view.interfaces.SectionDividerInterface;
import com.talravik.app.view.util.FastScroller;

import java.util.ArrayList;
import java.util.List;

public class CountryAdaptor extends BaseRecyclerViewAdaptor<Country, CountryAdaptor.ViewHolder>
        implements FastScroller.FastOnScrolledListener {

    private SingleSelector<Country> selectedCountry;
    private ListItemClickListenerInterface listener;

    public CountryAdaptor(Context context, List<Country> countryData) {
        super(context, countryData);
        // The cast throws ClassCastException at construction if the context does not implement the
        // interface.
        listener= (ListItemClickListenerInterface)context;
        selectedCountry = new SingleSelector<Country>();
    }

    public CountryAdaptor(Context context) {
        this(context, new ArrayList<Country>());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.select_country_list_item, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Country c = mData.get(position);
        holder.setCountry(c);
        // Selection lives in the selector rather than the view, because holders are reused for
        // other countries while scrolling.
        holder.setSelected(selectedCountry);
        holder.setSectionTitle(c.getName());
    }

    /**
     * Non-static so clicks can reach the adapter's listener and selector.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            SectionDividerInterface<String, String> {
        ImageView imageView;
        TextView countryName;
        TextView countryCode;
        Country country;
        private String sectionTitle;


        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_country_flag);
            countryName = (TextView) itemView.findViewById(R.id.tv_country_name);
            countryCode = (TextView) itemView.findViewById(R.id.tv_country_code);

            itemView.setOnClickListener(this);
        }

        public void setCountry(Country country) {
            this.country = country;
            imageView.setImageResource(country.getFlagId());
            if(country.getName()!=null){
                countryName.setText(country.getName());
            }
            countryCode.setText(country.getFormattedPrefix());
        }

        @Override
        public void onClick(View view) {

            // The view's selected flag is toggled first and then decides the outcome, so tapping a
            // row that was selected unselects it and clears the choice.
            toggleChecked();
            if(isChecked()==true){
                setSelectedCountry(country);
                listener.onItemClick(true);
            }else{
                setSelectedCountry(null);
                listener.onItemClick(false);
            }
        }

        private boolean isChecked() {
            return itemView.isSelected();
        }

        private void toggleChecked() {
            itemView.setSelected(!isChecked());
        }

        public void setSelected(SingleSelector<Country> selected) {
            // Compares with equals, so a different Country instance that is equal also shows as
            // selected.
            if(selected!=null && selected.getSelectedItem()!=null && selected.getSelectedItem().equals(country)){
                itemView.setSelected(true);
            }else{
                itemView.setSelected(false);
            }
        }

        @Override
        public void setSectionTitle(String title) {
            sectionTitle = formatSectionTitle(title);
        }

        @Override
        public String getSectionTitle() {
            return sectionTitle;
        }

        /**
         * Example: "germany" gives "G"; null or empty gives an empty string.
         */
        private String formatSectionTitle(String string){
            if(string != null && !string.isEmpty()){
                return string.substring(0, 1).toUpperCase();
            }else{
                return "";
            }
        }
    }

    @Override
    public void update(List<Country> newData) {
        compareAndUpdate(newData);
    }

    @Override
    public String getSectionString(RecyclerView.ViewHolder holder) {
        return (String)((SectionDividerInterface)holder).getSectionTitle();
    }

    public Country getSelectedCountry(){
        return selectedCountry.getSelectedItem();
    }

    private void setSelectedCountry(Country selectedCountry){
        // Clearing passes null. The position comes from indexOf, which gives -1 when the country
        // is not in mData.
        setSelecter(selectedCountry, mData.indexOf(selectedCountry));
    }

    private void setSelecter(Country country, int position) {
        // The row recorded for the previous choice is marked changed before the selector is
        // overwritten, so that row rebinds and reads the selector again instead of keeping its
        // highlight.
        notifyItemChanged(selectedCountry.getPosition());
        selectedCountry.setSelectedItem(country);
        selectedCountry.setPosition(position);
    }

}
