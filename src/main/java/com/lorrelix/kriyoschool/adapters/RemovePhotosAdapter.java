/*
 * Backs an AdapterView of album photos chosen for removal. Each row shows the photo's small image
 * and a delete marker when the photo is in the delete-selection list. Row views are recycled
 * through a PhotoViewHolder kept in the view's tag. The caller supplies both lists, and
 * setSelDelList swaps in a new selection list and redraws so the markers follow it.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.AlbumAttachModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class RemovePhotosAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AlbumAttachModel> photosList;
    private ArrayList<AlbumAttachModel> deletePhotosList;
    private DeleteListener mdeleteListener;

    public RemovePhotosAdapter(Activity context, ArrayList<AlbumAttachModel> photosList, ArrayList<AlbumAttachModel> deletePhotosList){
        this.context = context;
        this.photosList = photosList;
        this.deletePhotosList = deletePhotosList;
    }

    @Override
    public int getCount() {
        return photosList.size();
    }

    @Override
    public Object getItem(int position) {
        return photosList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a photo when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        // A row is inflated and its holder stored as the tag only when no recycled view is
        // offered; otherwise the tag already carries the holder from that earlier inflate.
        if(convertView==null){
            holder = new PhotoViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.remove_photos_item_lay, parent, false);
            holder.albumImage = (ImageView) convertView.findViewById(R.id.galleryImage);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete_image);
            convertView.setTag(holder);
        }else
            holder = (PhotoViewHolder) convertView.getTag();

        AlbumAttachModel photo = photosList.get(position);
        // Takes the path of the URL entry whose size is exactly "Small". If several match, the
        // last one wins; if none match, imgSmall stays null when handed to setImage.
        String imgSmall = null;
        for(int i=0; i<photo.getURLs().size(); i++){
            if(photo.getURLs().get(i).getSize().equals("Small"))
                imgSmall = photo.getURLs().get(i).getPath();
        }
        AppController.getInstance().setImage(imgSmall, R.drawable.placeholder,holder.albumImage);
        // contains relies on AlbumAttachModel.equals, so marker visibility depends on how that
        // class defines equality. The else branch hides the marker again on recycled rows.
        if(deletePhotosList.contains(photo))
            holder.delete.setVisibility(View.VISIBLE);
        else
            holder.delete.setVisibility(View.GONE);
        return convertView;
    }

    public class PhotoViewHolder{
        private ImageView albumImage, delete;
    }
    /**
     * Replaces the list reference, then redraws every row so the delete markers match the new
     * selection.
     */
    public void setSelDelList(ArrayList<AlbumAttachModel> list){
        deletePhotosList = list;
        notifyDataSetChanged();
    }

    public interface DeleteListener{
        public void onDeleted(AlbumAttachModel photo);
    }
}
