/*
 * Backs a RecyclerView list of apps whose notifications can be locked; each row shows an icon, a
 * name, a lock image and a settings image. Lock state lives in two private preference files keyed
 * by package name. "SharedHide" maps a package to "checked" when it is locked, and "Shared" holds
 * separate package+"Title" and package+"Text" flags. onBindViewHolder reads that state to pick the
 * lock image and attaches two listeners to each row. Tapping the row either flips both flags
 * together or opens the store page, and the settings popup flips the Title and Text flags one at a
 * time. Each change writes both files, so a package stays marked locked while at least one of its
 * two flags is set.
 */
package com.telrebex.notification.protect;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Adaptar extends RecyclerView.Adapter<Adaptar.ViewHolder> {


    private LayoutInflater mInflater;
    Context context;
    /**
     * Rows are read by adapter position and held by reference, so the caller's later edits show
     * only once the adapter is notified.
     */
    ArrayList<Model_Class> modelList;
    /**
     * Packages whose row tap toggles the lock; a tap on any other row opens that app's store page.
     */
    ArrayList<String> packages;
    /**
     * Shared by every row's click listener. It is set to "abc" when the tapped package is found in
     * packages and reset to "" after a toggle, which carries the search result from the loop to
     * the branch that follows it.
     */
    String lockable;
    private boolean mTitle = false;
    private boolean mText = false;

    /**
     * mData supplies the rows. packages lists the packages whose row tap toggles the lock rather than
     * opening the store page. Both lists are kept by reference, not copied.
     */
    public Adaptar(Context context, ArrayList<Model_Class> mData, ArrayList<String> packages) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.modelList = mData;
        this.packages = packages;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed so the card's layout params resolve against it.
        View view = mInflater.inflate(R.layout.apps_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The listeners below capture this model and the final holder, so a tap acts on the
        // package that was bound here.
        final Model_Class model = modelList.get(position);

        // A row shows locked only when SharedHide holds exactly "checked" for its package; a
        // missing key or any other value shows the unlocked image.
        SharedPreferences sharedPreferences = context.getSharedPreferences("SharedHide", Context.MODE_PRIVATE);
        if (sharedPreferences.getString(model.getPackageName(), null) != null &&
                TextUtils.equals(sharedPreferences.getString(model.getPackageName(), null),
                        "checked")) {
            holder.lockImg.setImageResource(R.drawable.selected);
        } else {
            holder.lockImg.setImageResource(R.drawable.un_selected);
        }
        // getIcon is a drawable resource id; an id absent from this app's resources makes
        // getDrawable throw during binding.
        holder.imageView.setImageDrawable(context.getResources().getDrawable(model.getIcon()));
        holder.Name.setText(model.getName());





        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String Package=model.getPackageName();
                // Linear scan with no early exit. A match anywhere sets lockable. With no match,
                // lockable keeps its value from the last toggle ("", or null before any toggle),
                // so the store branch runs.
                for(int i = 0; i < packages.size(); i++ ){
                    if(TextUtils.equals(Package,packages.get(i))){
                        lockable="abc";
                    }
                }
                if (TextUtils.equals(lockable,"abc")){
                    SharedPreferences sharedPreferences = context.getSharedPreferences("SharedHide", Context.MODE_PRIVATE);
                    SharedPreferences sharedPreferencesH = context.getSharedPreferences("Shared", Context.MODE_PRIVATE);
                    // Currently locked, so unlock: for package pkg this deletes pkg from
                    // SharedHide and pkgTitle and pkgText from Shared.
                    if(sharedPreferences.getString(model.getPackageName(), null) !=null &&
                            TextUtils.equals(sharedPreferences.getString(model.getPackageName(), null),"checked")) {
                        sharedPreferences.edit().remove(model.getPackageName()).commit();
                        sharedPreferencesH.edit().remove(model.getPackageName()+"Title").commit();
                        sharedPreferencesH.edit().remove(model.getPackageName()+"Text").commit();
                        holder.lockImg.setImageResource(R.drawable.un_selected);
                        Toast.makeText(context, model.getName()+" Unlocked", Toast.LENGTH_SHORT).show();
                        // Resetting lockable stops the next tap, on any row, from inheriting this
                        // row's match.
                        lockable="";
                    }
                    else {
                        // Not locked, so lock: both flags are set at once, and the popup for this
                        // row will then show both items checked.
                        holder.lockImg.setImageResource(R.drawable.selected);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(model.getPackageName(),"checked");
                        editor.apply();
                        editor.commit();
                        SharedPreferences.Editor editorH = sharedPreferencesH.edit();
                        editorH.putString(model.getPackageName()+"Title","checked");
                        editorH.putString(model.getPackageName()+"Text","checked");
                        editorH.apply();
                        editorH.commit();
                        Toast.makeText(context, model.getName()+" Locked", Toast.LENGTH_SHORT).show();
                        lockable="";
                    }
                }
                else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Package));
                    context.startActivity(intent);
                }

            }
        });

        holder.settingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup mirrors the two flags in Shared: item 0 stands for pkgTitle and item 1
                // for pkgText, and any stored value counts as set.
                SharedPreferences sharedPreferences = context.getSharedPreferences("Shared",Context.MODE_PRIVATE);
             final PopupMenu popup = new PopupMenu(context, holder.settingImg);


                    popup.inflate(R.menu.menu);
                    final Menu menu = popup.getMenu();

                    // The four branches cover every present/absent combination. For example, with
                    // only pkgTitle stored, item 0 is checked and item 1 is unchecked.
                    if ((sharedPreferences.getString(model.getPackageName()+"Title", null)!=null)
                            && (sharedPreferences.getString(model.getPackageName()+"Text", null)!=null)){
                        menu.getItem(0).setChecked(true);
                        menu.getItem(1).setChecked(true);
                    }
                    else if((sharedPreferences.getString(model.getPackageName()+"Title", null)!=null)
                            && (sharedPreferences.getString(model.getPackageName()+"Text", null)==null)){
                        menu.getItem(0).setChecked(true);
                        menu.getItem(1).setChecked(false);
                    }
                    else if((sharedPreferences.getString(model.getPackageName()+"Title", null)==null)
                            && (sharedPreferences.getString(model.getPackageName()+"Text", null)!=null)){
                        menu.getItem(0).setChecked(false);
                        menu.getItem(1).setChecked(true);
                    }
                    else{
                        menu.getItem(0).setChecked(false);
                        menu.getItem(1).setChecked(false);
                    }
                   popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                       @Override
                       public boolean onMenuItemClick(MenuItem item) {
                           // Writes flags to Shared and the lock mark to SharedHide, the same two
                           // files the row tap uses.
                           SharedPreferences sharedPreferencesH = context.getSharedPreferences("Shared",Context.MODE_PRIVATE);
                           SharedPreferences sharedPreferences = context.getSharedPreferences("SharedHide",Context.MODE_PRIVATE);
                           switch (item.getItemId()) {
                               case R.id.just_Title:
                                   // isChecked is the state before this click, so a checked item
                                   // means the user is turning the Title flag off.
                                   if(item.isChecked()) {
                                       sharedPreferencesH.edit().remove(model.getPackageName()+"Title").commit();
                                       // Clearing the last remaining flag also clears the lock
                                       // mark and the lock image; while pkgText is still set, the
                                       // row stays locked.
                                       if(sharedPreferencesH.getString(model.getPackageName()+"Text", null)==null) {
                                           sharedPreferences.edit().remove(model.getPackageName()).commit();
                                           holder.lockImg.setImageResource(R.drawable.un_selected);
                                       }
                                       item.setChecked(false);
                                   }
                                   else {
                                       // Turning the flag on always marks the package locked in
                                       // SharedHide, even when the other flag is off.
                                       SharedPreferences.Editor editorH = sharedPreferencesH.edit();
                                       editorH.putString(model.getPackageName()+"Title","checked");
                                       editorH.apply();
                                       editorH.commit();
                                       item.setChecked(true);
                                       holder.lockImg.setImageResource(R.drawable.selected);
                                       SharedPreferences.Editor editor = sharedPreferences.edit();
                                       editor.putString(model.getPackageName(),"checked");
                                       editor.apply();
                                       editor.commit();
                                   }
                                   break;
                               case R.id.just_Text:
                                   // Same steps as the Title case, with the roles of Title and
                                   // Text swapped.
                                   if(item.isChecked()) {
                                       sharedPreferencesH.edit().remove(model.getPackageName()+"Text").commit();
                                       if(sharedPreferencesH.getString(model.getPackageName()+"Title", null)==null) {
                                           sharedPreferences.edit().remove(model.getPackageName()).commit();
                                           holder.lockImg.setImageResource(R.drawable.un_selected);
                                       }
                                       item.setChecked(false);
                                   }
                                   else {
                                       SharedPreferences.Editor editorH = sharedPreferencesH.edit();
                                       editorH.putString(model.getPackageName()+"Text","checked");
                                       editorH.apply();
                                       editorH.commit();
                                       item.setChecked(true);
                                       holder.lockImg.setImageResource(R.drawable.selected);
                                       SharedPreferences.Editor editor = sharedPreferences.edit();
                                       editor.putString(model.getPackageName(),"checked");
                                       editor.apply();
                                       editor.commit();
                                   }
                                   break;
                           }
                           // Returning false leaves the click unconsumed; the flags, the item's
                           // check state and the lock image are already updated by this point.
                           return false;
                       }
                   });
                    popup.show();
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids are not tied to packages and change if the list is
        // reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView reuses a holder only for the
        // position it was created for.
        return position;
    }

    @Override
    public int getItemCount() {


        return modelList.size();
    }

    /**
     * Looks up the card's views once per inflated row; an id missing from apps_card leaves the
     * matching field null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView,lockImg,settingImg;
        TextView Name;
        LinearLayout linearLayout;
        private PopupMenu popupMenu;


        ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.AppIcon);
            lockImg = (ImageView) itemView.findViewById(R.id.lockImg);
            settingImg = (ImageView) itemView.findViewById(R.id.settingImg);
            Name = (TextView) itemView.findViewById(R.id.AppName);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.ll);
        }
    }
}
