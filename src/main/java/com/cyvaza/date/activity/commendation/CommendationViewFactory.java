/*
 * Builds the list of fourteen CellViewHolder objects for the recommendation grid. For each cell it
 * looks up the layout, photo and date type icon by id in the given view. List position equals the
 * number in the ids, so index 2 holds img_layout_2, the cell that CommendationClickListener treats
 * as the date release entry. Fourteen matches the count=14 that CommendationBase sends when it
 * loads the list.
 */
package com.cyvaza.date.activity.commendation;

import android.view.View;
import android.widget.ImageView;

import com.date.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Has one static method and keeps no state. Each call wraps the same views of the given root in
 * new holder objects.
 */
public class CommendationViewFactory {

    /**
     * 创建14个控件的对象
     *
     * @param view 目标对象
     * @return 创建好的对象列表
     */
    public static List<CellViewHolder> createCellViews(View view) {
        // A new list on every call, returned to the caller.
        List<CellViewHolder> views = new ArrayList<CellViewHolder>();
        CellViewHolder holder0 = new CellViewHolder();
        // findViewById returns null when the id is not under view, so a holder field is null if
        // the layout lacks that cell.
        View layout0 = view.findViewById(R.id.img_layout_0);
        // The cast throws ClassCastException if an img_ or img_date_type_ id names a view that is
        // not an ImageView.
        ImageView imge0 = (ImageView) view.findViewById(R.id.img_0);
        ImageView icon0 = (ImageView) view.findViewById(R.id.img_date_type_0);
        holder0.layout = layout0;
        holder0.photo = imge0;
        holder0.dateTypeIcon = icon0;
        // Adding in id order keeps list index and id number equal; reordering these blocks would
        // break that match.
        views.add(holder0);

        CellViewHolder holder1 = new CellViewHolder();
        View layout1 = view.findViewById(R.id.img_layout_1);
        ImageView imge1 = (ImageView) view.findViewById(R.id.img_1);
        ImageView icon1 = (ImageView) view.findViewById(R.id.img_date_type_1);
        holder1.layout = layout1;
        holder1.photo = imge1;
        holder1.dateTypeIcon = icon1;
        views.add(holder1);

        CellViewHolder holder2 = new CellViewHolder();
        // Index 2: CommendationClickListener tells this cell apart by the id R.id.img_layout_2
        // rather than by a tag.
        View layout2 = view.findViewById(R.id.img_layout_2);
        ImageView imge2 = (ImageView) view.findViewById(R.id.img_2);
        ImageView icon2 = (ImageView) view.findViewById(R.id.img_date_type_2);
        holder2.layout = layout2;
        holder2.photo = imge2;
        holder2.dateTypeIcon = icon2;
        views.add(holder2);

        CellViewHolder holder3 = new CellViewHolder();
        View layout3 = view.findViewById(R.id.img_layout_3);
        ImageView imge3 = (ImageView) view.findViewById(R.id.img_3);
        ImageView icon3 = (ImageView) view.findViewById(R.id.img_date_type_3);
        holder3.layout = layout3;
        holder3.photo = imge3;
        holder3.dateTypeIcon = icon3;
        views.add(holder3);

        // Index 4. Each block repeats the same three lookups with the next id number.
        CellViewHolder holder4 = new CellViewHolder();
        View layout4 = view.findViewById(R.id.img_layout_4);
        ImageView imge4 = (ImageView) view.findViewById(R.id.img_4);
        ImageView icon4 = (ImageView) view.findViewById(R.id.img_date_type_4);
        holder4.layout = layout4;
        holder4.photo = imge4;
        holder4.dateTypeIcon = icon4;
        views.add(holder4);

        CellViewHolder holder5 = new CellViewHolder();
        View layout5 = view.findViewById(R.id.img_layout_5);
        ImageView imge5 = (ImageView) view.findViewById(R.id.img_5);
        ImageView icon5 = (ImageView) view.findViewById(R.id.img_date_type_5);
        holder5.layout = layout5;
        holder5.photo = imge5;
        holder5.dateTypeIcon = icon5;
        views.add(holder5);

        CellViewHolder holder6 = new CellViewHolder();
        View layout6 = view.findViewById(R.id.img_layout_6);
        ImageView imge6 = (ImageView) view.findViewById(R.id.img_6);
        ImageView icon6 = (ImageView) view.findViewById(R.id.img_date_type_6);
        holder6.layout = layout6;
        holder6.photo = imge6;
        holder6.dateTypeIcon = icon6;
        views.add(holder6);

        CellViewHolder holder7 = new CellViewHolder();
        View layout7 = view.findViewById(R.id.img_layout_7);
        ImageView imge7 = (ImageView) view.findViewById(R.id.img_7);
        ImageView icon7 = (ImageView) view.findViewById(R.id.img_date_type_7);
        holder7.layout = layout7;
        holder7.photo = imge7;
        holder7.dateTypeIcon = icon7;
        views.add(holder7);

        CellViewHolder holder8 = new CellViewHolder();
        View layout8 = view.findViewById(R.id.img_layout_8);
        ImageView imge8 = (ImageView) view.findViewById(R.id.img_8);
        ImageView icon8 = (ImageView) view.findViewById(R.id.img_date_type_8);
        holder8.layout = layout8;
        holder8.photo = imge8;
        holder8.dateTypeIcon = icon8;
        views.add(holder8);

        CellViewHolder holder9 = new CellViewHolder();
        View layout9 = view.findViewById(R.id.img_layout_9);
        ImageView imge9 = (ImageView) view.findViewById(R.id.img_9);
        ImageView icon9 = (ImageView) view.findViewById(R.id.img_date_type_9);
        holder9.layout = layout9;
        holder9.photo = imge9;
        holder9.dateTypeIcon = icon9;
        views.add(holder9);

        CellViewHolder holder10 = new CellViewHolder();
        View layout10 = view.findViewById(R.id.img_layout_10);
        ImageView imge10 = (ImageView) view.findViewById(R.id.img_10);
        ImageView icon10 = (ImageView) view.findViewById(R.id.img_date_type_10);
        holder10.layout = layout10;
        holder10.photo = imge10;
        holder10.dateTypeIcon = icon10;
        views.add(holder10);

        CellViewHolder holder11 = new CellViewHolder();
        View layout11 = view.findViewById(R.id.img_layout_11);
        ImageView imge11 = (ImageView) view.findViewById(R.id.img_11);
        ImageView icon11 = (ImageView) view.findViewById(R.id.img_date_type_11);
        holder11.layout = layout11;
        holder11.photo = imge11;
        holder11.dateTypeIcon = icon11;
        views.add(holder11);

        CellViewHolder holder12 = new CellViewHolder();
        View layout12 = view.findViewById(R.id.img_layout_12);
        ImageView imge12 = (ImageView) view.findViewById(R.id.img_12);
        ImageView icon12 = (ImageView) view.findViewById(R.id.img_date_type_12);
        holder12.layout = layout12;
        holder12.photo = imge12;
        holder12.dateTypeIcon = icon12;
        views.add(holder12);

        // Index 13, the last. A fifteenth cell needs a new block here, matching ids in the layout
        // and a larger count in loadHotRecommend.
        CellViewHolder holder13 = new CellViewHolder();
        View layout13 = view.findViewById(R.id.img_layout_13);
        ImageView imge13 = (ImageView) view.findViewById(R.id.img_13);
        ImageView icon13 = (ImageView) view.findViewById(R.id.img_date_type_13);
        holder13.layout = layout13;
        holder13.photo = imge13;
        holder13.dateTypeIcon = icon13;
        views.add(holder13);

        // Always 14 holders in id order 0 to 13, whatever the individual lookups returned.
        return views;
    }
}
