/*
 * Shows the people who responded to a gift date as a grid of square avatars, each with an optional
 * action button. The host sets stage, subStage, the owner id and the joinable, selectable and
 * hideRefuse flags. bindItem then uses those settings and the row's replyStatus and chatStatus to
 * choose a chat, deliver or receive button or a refuse overlay, and writes the matching actionType
 * into the item. onClick reads the row back through the position tag and calls the ActionListener.
 */
package com.cyvaza.date.activity.date.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RespondedGiftAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * onDeliver's boolean is the button's selected state after any toggle made in onClick.
     */
    public interface ActionListener {

        void onChat(GiftDetailVo item);

        void onDeliver(GiftDetailVo item, boolean selected);
    }

    /**
     * divider is the refuse overlay, sized to the same square as the avatar.
     */
    protected static final class RespondedViewHolder {

        ImageView image;
        Button button;
        View divider;
    }

    protected Activity activity;
    protected UserManager userService;
    protected ImageLoader imageLoader;
    protected List<GiftDetailVo> items;

    private boolean joinable;
    private int screenWidth;
    private int cellSize;
    private ActionListener actionListener;
    private String ownerId;
    protected LogSink logger = LoggerFactory.getLogger(getClass());
    protected Bitmap defaultMaleBitmap;
    protected Bitmap defaultFemaleBitmap;
    protected Bitmap selectedBitmap;

    /**
     * Chooses the branch in bindItem; only values 0 to 3 have branches there.
     */
    private int stage;

    /**
     * Read only inside some stages: 9 and 10 at stage 0 for the owner, 4 at stage 2 for other
     * viewers, and as a nonzero check at stage 3.
     */
    private int subStage;

    private int buttonState;

    public RespondedGiftAdapter(Activity activity) {
        this.activity = activity;
        userService = ServiceManager.getInstance(activity).getAccountManager();
        imageLoader = new ImageLoader(activity);
        imageLoader.setResources(activity.getResources());
        imageLoader.init();

        screenWidth = CommonUtils2.getScreenWidth(activity);
        // Six cells and five 16-pixel gaps share the screen width, so 1080 px gives (1080 - 80) /
        // 6 = 166 with integer division.
        cellSize = (screenWidth - 5 * 16) / 6;

        this.items = new ArrayList<GiftDetailVo>();
    }

    private View createItemView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_responded_gridview, parent, false);
        RespondedViewHolder holder = new RespondedViewHolder();
        holder.image = (ImageView) view.findViewById(R.id.img_header);
        holder.button = (Button) view.findViewById(R.id.button_operate);
        holder.divider = view.findViewById(R.id.view_refuse);
        view.setTag(holder);

        return view;
    }

    private void bindItem(RespondedViewHolder holder, int position) {
        GiftDetailVo detail = items.get(position);

        // Avatar and overlay are set to the square cell size and the button to 6 px narrower; the
        // overlay is hidden at the start of each bind and only the branches below show it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cellSize, cellSize);
        holder.image.setLayoutParams(params);
        holder.divider.setLayoutParams(params);
        holder.button.setWidth(cellSize - 6);
        holder.divider.setVisibility(View.GONE);

        Bitmap defaultBitmap = null;
        // sex "0" picks the male placeholder, while null or any other value gets the female one;
        // each is decoded once and reused.
        if ((detail.sex != null) && detail.sex.equals("0")) {
            if (defaultMaleBitmap == null) {
                defaultMaleBitmap = BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.icon_default_male);
            }
            defaultBitmap = defaultMaleBitmap;
        } else {
            if (defaultFemaleBitmap == null) {
                defaultFemaleBitmap = BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.icon_default_female);
            }
            defaultBitmap = defaultFemaleBitmap;
        }

        // On a joinable date seen by someone other than the owner, responders with chatStatus -1
        // show the selected placeholder, and their avatar is not loaded.
        if (joinable
                && (detail.chatStatus == -1)
                && !userService.getCurrentUser().userId.equals(ownerId)) {

            if (selectedBitmap == null) {
                selectedBitmap = BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.bg_date_join_selected);
            }
            holder.image.setImageBitmap(selectedBitmap);
        } else {
            // The placeholder is set first, then display is asked to load avatarUrl into the same
            // view.
            holder.image.setBackgroundDrawable(null);
            holder.image.setImageBitmap(defaultBitmap);
            imageLoader.display(holder.image, detail.avatarUrl);
        }

        // the owner of the date gets action buttons, other viewers only see states
        if (userService.getCurrentUser().userId.equals(ownerId)) {
            // For the owner at stage 1, replyStatus 1 gives a chat button, 2 shows the refuse
            // overlay unless hideRefuse is set, and 0 gives a deliver button whose label follows
            // detail.selected.
            if (stage == 1) {

                if (detail.replyStatus == 1) {
                    holder.button.setVisibility(View.VISIBLE);
                    holder.button.setText(R.string.text_button_chat);
                    logger.info("&");
                    holder.button.setBackgroundResource(R.drawable.btn_chat_blue_selector);
                    holder.button.setPadding(12, 4, 12, 4);
                    holder.button.setTextColor(activity.getResources().getColor(
                            R.color.text_blue_sky));
                    detail.actionType = 2;
                    holder.button.setTag(position);
                    holder.button.setOnClickListener(this);

                    buttonState = 2;

                } else if ((detail.replyStatus == 2) && !replied) {
                    holder.button.setVisibility(View.INVISIBLE);

                    if (!hideRefuse) {
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                    buttonState = 3;

                } else if (detail.replyStatus == 0) {
                    holder.button.setVisibility(View.VISIBLE);
                    if (detail.selected) {
                        holder.button.setSelected(true);
                        holder.button.setText(R.string.text_button_selected);
                    } else {
                        holder.button.setSelected(false);
                        holder.button.setText(R.string.text_button_deliver_ta);
                    }
                    holder.button.setTextColor(activity.getResources().getColor(
                            R.color.text_brown_dark));
                    detail.actionType = 1;
                    holder.button.setTag(position);
                    holder.button.setOnClickListener(this);
                    buttonState = 1;
                }
            } else if (stage == 0) {

                // At stage 0 the owner's rows depend on subStage, not on the row: 9 puts a chat
                // button on every row, and 10 shows the overlay on every row.
                if (subStage == 9) {
                    holder.button.setVisibility(View.VISIBLE);
                    holder.button.setText(R.string.text_button_chat);
                    logger.info("&&");
                    holder.button.setBackgroundResource(R.drawable.btn_chat_blue_selector);
                    holder.button.setPadding(12, 4, 12, 4);
                    holder.button.setTextColor(activity.getResources().getColor(
                            R.color.text_blue_sky));
                    detail.actionType = 2;
                    holder.button.setTag(position);
                    holder.button.setOnClickListener(this);
                    buttonState = 2;

                } else if (subStage == 10) {
                    if (!hideRefuse) {
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (detail.chatStatus == 0) {
                        holder.divider.setVisibility(View.GONE);
                    }
                }
            } else if (stage == 2) {

                // chatStatus 1 gives chat and 2 the overlay; 0 gives a receive button with
                // actionType 0, which onClick does not pass to the listener.
                if (detail.chatStatus == 1) {
                    holder.button.setVisibility(View.VISIBLE);
                    holder.button.setText(R.string.date_chat);
                    holder.button.setTextColor(activity.getResources().getColor(
                            R.color.text_blue_sky));
                    holder.button.setBackgroundResource(R.drawable.btn_chat_blue_selector);
                    holder.button.setPadding(12, 4, 12, 4);
                    detail.actionType = 2;
                    holder.button.setTag(position);
                    holder.button.setOnClickListener(this);
                    buttonState = 2;

                } else if (detail.chatStatus == 0) {
                    holder.button.setVisibility(View.VISIBLE);
                    holder.button.setText(R.string.text_button_receive);
                    detail.actionType = 0;
                    holder.button.setTag(position);
                    holder.button.setOnClickListener(this);
                    buttonState = 4;

                } else if (detail.chatStatus == 2) {
                    holder.button.setVisibility(View.INVISIBLE);
                    if (!hideRefuse) {
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                    buttonState = 3;
                }

            } else if (stage == 3) {

                // Chat is offered only when subStage is nonzero.
                if ((detail.chatStatus == 1) && (subStage != 0)) {
                    holder.button.setVisibility(View.VISIBLE);
                    holder.button.setText(R.string.date_chat);
                    holder.button.setTextColor(activity.getResources().getColor(
                            R.color.text_blue_sky));
                    holder.button.setBackgroundResource(R.drawable.btn_chat_blue_selector);
                    holder.button.setPadding(12, 4, 12, 4);
                    detail.actionType = 2;
                    holder.button.setTag(position);
                    holder.button.setOnClickListener(this);
                    buttonState = 2;

                } else if (detail.chatStatus == 0) {
                    holder.button.setVisibility(View.VISIBLE);
                    holder.button.setText(R.string.text_button_receive);
                    detail.actionType = 0;
                    holder.button.setTag(position);
                    holder.button.setOnClickListener(this);
                    buttonState = 4;
                }
            }
        } else {
            // Other viewers start with the button gone; only stage 2 with subStage 4 shows one, a
            // chat button.
            holder.button.setVisibility(View.GONE);

            if (stage == 1) {
                if (detail.replyStatus == 1) {
                    holder.button.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);
                } else if (detail.replyStatus == 2 && !replied) {
                    if (!hideRefuse) {
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                    holder.button.setVisibility(View.GONE);
                    holder.button.setText(R.string.date_status_refuse);
                    holder.button.setEnabled(false);

                } else if (detail.replyStatus == 0) {
                    holder.button.setVisibility(View.GONE);
                }
            } else if (stage == 0) {
                if (detail.chatStatus == 2) {
                    if (!hideRefuse) {
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                }
            } else if (stage == 2) {

                if (subStage == 4) {
                    holder.button.setVisibility(View.VISIBLE);
                    holder.button.setText(R.string.text_button_chat);
                    logger.info("&&&");
                    holder.button.setBackgroundResource(R.drawable.btn_chat_blue_selector);
                    holder.button.setPadding(12, 4, 12, 4);
                    holder.button.setTextColor(activity.getResources().getColor(
                            R.color.text_blue_sky));
                    detail.actionType = 2;
                    holder.button.setTag(position);
                    holder.button.setOnClickListener(this);
                    buttonState = 2;
                }

            }
        }
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Keeps the given list itself rather than a copy; call notifyDataSetChanged afterwards, since
     * getView and onClick read through this list.
     */
    public void setItems(List<GiftDetailVo> items) {
        this.items = items;
    }

    public void setJoinable(boolean joinable) {
        this.joinable = joinable;
    }

    public void setSubStage(int subStage) {
        this.subStage = subStage;
    }

    private boolean replied = false;

    /**
     * When true, no branch shows the refuse overlay.
     */
    public boolean hideRefuse = false;

    /**
     * Lets onClick toggle a deliver button's selection; when false, onDeliver gets the state that
     * bindItem set.
     */
    private boolean selectable = false;

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createItemView(parent);
        }

        bindItem((RespondedViewHolder) convertView.getTag(), position);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // With no listener set, a tap does nothing, not even a selection toggle.
        if (actionListener != null) {
            // The tag is the row position set in bindItem.
            int index = (Integer) view.getTag();
            GiftDetailVo item = this.items.get(index);

            // 1: deliver, 2: chat
            if (item.actionType == 1) {
                if (selectable) {
                    if (view.isSelected()) {
                        view.setSelected(false);
                        ((TextView) view).setText(R.string.text_button_deliver_ta);
                        item.selected = false;
                    } else {
                        view.setSelected(true);
                        ((TextView) view).setText(R.string.text_button_selected);
                        item.selected = true;
                    }
                }
                // Called whether or not the toggle ran, with the button's state after it.
                actionListener.onDeliver(item, view.isSelected());
            } else if (item.actionType == 2) {
                actionListener.onChat(item);
            }
        }
    }

}
