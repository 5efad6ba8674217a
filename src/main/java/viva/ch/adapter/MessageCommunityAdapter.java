/*
 * Binds a list of MessageBean rows to an AdapterView. Each row gets one of several layouts chosen
 * by the message's type, and taps on the row open the related screen. getView optionally forces
 * the row to read when isReadAll is set, then hands it to a builder. The builder reuses or
 * inflates its layout, fills the text, unread dot and time (via setTime), and installs click
 * listeners. Each listener ends in setRead, which marks the bean read, redraws the list, lowers
 * one of two global unread counters chosen by mSelected, refreshes the host MessagesActivity badge
 * and reports the read to the server on a background thread. The bean list is shared with the
 * caller and changed in place.
 */
package viva.ch.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;

import java.util.List;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.ComicPageActivity;
import viva.ch.activity.CreateTopicActivity;
import viva.ch.activity.MeHandleFragmentActivity;
import viva.ch.activity.MessagesActivity;
import viva.ch.activity.PictureActivity;
import viva.ch.activity.ReflashListActivity;
import viva.ch.activity.TopicContentActivity;
import viva.ch.app.VivaApplication;
import viva.ch.bean.message.MessageBean;
import viva.ch.fragment.community.CommunityCommentFragement;
import viva.ch.fragment.message.MessageSystemFragment;
import viva.ch.fragment.message.MessageTopicsFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.mine.activity.UserLoginActivityNew;
import viva.ch.network.HttpHelper;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.util.DateUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.CircularImage;
import viva.ch.widget.RotateTextView;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.TopicTitleTextView;

/**
 * Keeps no view cache of its own. Row reuse depends on the convertView passed to getView and a
 * holder stored in each row's tag, and the row root's id tells which template built it.
 */
public class MessageCommunityAdapter extends BaseAdapter {


    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Set by the constructors: 3 for the system-message fragment, 4 for the topics fragment.
     * setRead uses it to pick which global unread counter to lower and passes it to markRead; both
     * constructors replace the initial 0 before any use.
     */
    private int mSelected = 0;
    /**
     * Public switch read on every getView call. When true, each row bound afterwards gets status 1
     * in its bean, except status-111 rows, which getTemple8 draws as date headers. This skips
     * setRead, so no counter is lowered and nothing is sent for those rows, and later taps on them
     * return early in setRead.
     */
    public Boolean isReadAll = false;
    /**
     * Stored by reference and not copied, so status changes made here are seen by the caller's
     * list. Items the caller adds or removes show up once notifyDataSetChanged runs.
     */
    List<MessageBean> messageLists;
    /**
     * Used only in setRead to reach the host activity. At tap time it must be attached to a
     * MessagesActivity, because setRead casts getActivity() to that type.
     */
    Fragment mFragment;

    /**
     * Adapter for the system-message list; mSelected 3 makes reads lower the system-message count.
     * The context must supply a LayoutInflater, and for type-27 rows it must also be an Activity,
     * since the login tap casts it.
     */
    public MessageCommunityAdapter(MessageSystemFragment fragment, Context context,
            List<MessageBean> list) {
        mFragment = fragment;
        mContext = context;
        messageLists = list;
        mSelected = 3;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Adapter for the topics list; mSelected 4 makes reads lower the dynamic-message count instead
     * of the system one.
     */
    public MessageCommunityAdapter(MessageTopicsFragment fragment, Context context,
            List<MessageBean> list) {
        mFragment = fragment;
        mContext = context;
        messageLists = list;
        mSelected = 4;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * One row per bean. The list must be non-null, because size() is called on it directly.
     */
    @Override
    public int getCount() {
        return messageLists.size();
    }

    @Override
    public Object getItem(int position) {
        return messageLists.get(position);
    }

    /**
     * Ids are plain positions, so they change whenever items before a row are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds the row for one position. The status is adjusted before the builder runs, so the
     * unread dot is drawn from the updated value. The type then picks the builder; for example,
     * type 14 goes to getTemple4 and type 30 falls to the default.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View rowView = convertView;
        MessageBean messageList = new MessageBean();
        messageList = messageLists.get(position);
        View test;
        // Forcing the status here only changes the bean. The server and the unread counters are
        // left as they were; see isReadAll.
        if (isReadAll) {
            // 状态111的条目不标记为已读
            if (messageList.getStatus() != 111) {
                messageList.setStatus(1);
            }
        }

        // Types that share a layout are grouped so one builder draws them all. Every builder
        // except getTemple4 receives the type again, so it can choose the action text and tap
        // target inside that shared layout.
        switch (messageList.getType()) {
            case 1:
            case 2:
                test = getTemple2(rowView, position, messageList, messageList.getType());
                break;
            case 3:
                test = getTemple3(rowView, position, messageList, messageList.getType());
                break;
            case 4:
            case 5:
            case 6:
            case 29:
            case 32:
            case 33:
                test = getTemple1(rowView, position, messageList, messageList.getType());
                break;
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 31:
                test = getTemple5(rowView, position, messageList, messageList.getType());
                break;
            case 9:
                test = getTemple9(rowView, position, messageList, messageList.getType());
                break;
            case 14:
                test = getTemple4(rowView, position, messageList);
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 34:
            case 35:
            case 36:
            case 37:
                test = getTemple8(rowView, position, messageList, messageList.getType());
                break;

            // Unlisted types, such as 19 to 21 or 30, get an empty plain View. It has no holder
            // tag and no template id, so if it is later offered as convertView, every builder
            // inflates a fresh layout instead of reusing it.
            default:
                test = new View(mContext);
                break;
        }

        return test;

    }

    /**
     * Name-plus-action row for types 4, 5, 6, 29, 32 and 33: the related user's name, a fixed
     * phrase chosen by type, the object text and the time. Tapping the name opens the user's home
     * page; tapping the object text opens a target picked by type. Both taps also mark the message
     * read.
     */
    private View getTemple1(View convertView, final int position, final MessageBean messageList,
            final int type) {
        ViewHolderTemple1 convertViewTemple1;
        View temp;
        // A recycled row is reused only if its root id is this template's id. Rows built by
        // another template hold a different holder class in their tag, so casting that tag here
        // would throw. Otherwise a fresh layout is inflated without a parent, and the holder
        // caches its children in the tag so later binds skip findViewById.
        if (convertView == null || convertView.getId() != R.id.message_item_temple1) {
            convertViewTemple1 = new ViewHolderTemple1();
            temp = mLayoutInflater.inflate(R.layout.message_item_temple1, null, false);
            convertViewTemple1.message_item_temple1_name = (TextView) temp.findViewById(
                    R.id.message_item_temple1_name);
            convertViewTemple1.message_item_temple1_message =
                    (TextView) temp.findViewById(R.id.message_item_temple1_message);
            convertViewTemple1.message_item_temple1_time =
                    (TextView) temp.findViewById(R.id.message_item_temple1_time);
            convertViewTemple1.message_item_temple1_content =
                    (TextView) temp.findViewById(R.id.message_item_temple1_content);
            convertViewTemple1.message_item_temple1_isread =
                    (ImageView) temp.findViewById(R.id.message_item_temple1_isread);
            temp.setTag(convertViewTemple1);
        } else {
            temp = convertView;
            convertViewTemple1 = (ViewHolderTemple1) temp.getTag();
        }
        // Both branches are needed because a reused row keeps the dot visibility of the message it
        // showed before. The same pattern recurs in every builder.
        if (messageList.getStatus() == 1) {
            // ---已读
            convertViewTemple1.message_item_temple1_isread.setVisibility(View.INVISIBLE);
        } else {
            // ---未读
            convertViewTemple1.message_item_temple1_isread.setVisibility(View.VISIBLE);
        }
        // Name and object text are set on each bind, overwriting whatever the reused row last
        // showed.
        convertViewTemple1.message_item_temple1_name.setText(messageList.getRelevantUserName());
        convertViewTemple1.message_item_temple1_content.setText(messageList.getObjectContent());
        // Only the six types routed here by getView reach this switch, and each of them sets its
        // own phrase resource.
        switch (type) {
            case 4:
                convertViewTemple1.message_item_temple1_message
                        .setText(R.string.message_item_temple1_follow_values);
                break;
            case 5:
                convertViewTemple1.message_item_temple1_message
                        .setText(R.string.message_item_temple1_like_values);
                break;
            case 6:
                convertViewTemple1.message_item_temple1_message
                        .setText(R.string.message_item_temple1_coment_values);
                break;
            case 29:
                convertViewTemple1.message_item_temple1_message
                        .setText(R.string.message_item_temple1_follow_comment_values);
                break;
            case 32:
                convertViewTemple1.message_item_temple1_message
                        .setText(R.string.message_collect_your_article);
                break;
            case 33:
                convertViewTemple1.message_item_temple1_message
                        .setText(R.string.message_collect_your_article_collection);
                break;
            default:
                break;
        }
        setTime(messageList.getCreateTime(), convertViewTemple1.message_item_temple1_time);

        // Listeners are reassigned on every bind, so a reused row never keeps the closure of an
        // earlier message. The closure captures this bind's bean and position, which setRead uses
        // to find and update the row.
        convertViewTemple1.message_item_temple1_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击用户名跳转到个人主页
                PersonalHomePageActivity
                        .invoke(mContext, messageList.getRelevantUid(), 20);
                setRead(position, "" + messageList.getMessageId());
            }
        });

        convertViewTemple1.message_item_temple1_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type 5 has no body and falls through to the type-4 case, so likes, follows,
                // comments and type 29 all open the topic page with the same bundle. Types 32 and
                // 33 open an article or video and a record set instead. Other types do nothing on
                // this tap.
                switch (type) {

                    case 5:

                    case 4:
                    case 6:
                    case 29:
                        // Bundle handed to TopicContentActivity: object type as type, the message
                        // content as title, the message's uid as createdId and the object id as
                        // topicId. topicArticleUrl is put explicitly as null.
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", messageList.getObjectType());
                        bundle.putString("title", messageList.getContent());
                        bundle.putInt("createdId", messageList.getUid());
                        bundle.putString("topicId", messageList.getObjectId());
                        bundle.putString("topicArticleUrl", null);
                        TopicContentActivity.invoke(mContext, bundle, 0);
                        setRead(position, "" + messageList.getMessageId());
                        break;
                    // Object type 1 opens as an article with the message's tag id. Any other
                    // object type is treated as a video: duration and source URL are copied from
                    // the message into a VivaVideo and passed with a fixed tag id string.
                    case 32:
                        if (messageList.getObjectType() == 1) {
                            ArticleActivity
                                    .invoke(mContext, messageList.getObjectId(), messageList.getObjectType(), false, "", messageList.getTagId(), String.valueOf(messageList.getObjectType()));
                        } else {
                            VivaVideo vivaVideo = new VivaVideo();
                            // The duration number is turned into text because
                            // VivaVideo.videoDuration is a String field.
                            vivaVideo.videoDuration = String.valueOf(messageList.getVideoDuration());
                            vivaVideo.videoSource = messageList.getVideoUrl();
                            ArticleActivity.invoke(mContext, messageList.getObjectId(), messageList
                                            .getObjectType(), false, "", "419280",
                                    vivaVideo, "", false, null, false,
                                    String.valueOf(messageList.getObjectType()));
                        }
                        setRead(position, "" + messageList.getMessageId());
                        break;
                    // Opens RecordSetActivity for the object id with the constant 20, then marks
                    // the message read.
                    case 33:
                        RecordSetActivity.invoke(mContext, messageList.getObjectId(), 20, false);
                        setRead(position, "" + messageList.getMessageId());
                        break;
                }

            }
        });

        return temp;
    }

    /**
     * Row for types 1 and 2: a fixed phrase, the object text cut to one line with a trailing
     * ellipsis, and the time. The whole row is the tap target. Type 1 opens the topic page and
     * type 2 opens CreateTopicActivity for the object id; both mark the message read.
     */
    private View getTemple2(View convertView, final int position, final MessageBean messageList,
            int type) {
        ViewHolderTemple2 convertViewTemple2;
        View temp;
        // Same reuse rule as getTemple1: the recycled root id must match this template, or a new
        // layout is inflated and tagged.
        if (convertView == null || convertView.getId() != R.id.message_item_temple2) {
            convertViewTemple2 = new ViewHolderTemple2();
            temp = mLayoutInflater.inflate(R.layout.message_item_temple2, null, false);
            convertViewTemple2.message_item_temple2_message =
                    (TextView) temp.findViewById(R.id.message_item_temple2_message);
            convertViewTemple2.message_item_temple2_time =
                    (TextView) temp.findViewById(R.id.message_item_temple2_time);
            convertViewTemple2.message_item_temple2_content =
                    (TextView) temp.findViewById(R.id.message_item_temple2_content);
            convertViewTemple2.message_item_temple2_isread =
                    (ImageView) temp.findViewById(R.id.message_item_temple2_isread);
            temp.setTag(convertViewTemple2);

        } else {
            temp = convertView;
            convertViewTemple2 = (ViewHolderTemple2) temp.getTag();

        }
        if (messageList.getStatus() == 1) {
            // ---已读
            convertViewTemple2.message_item_temple2_isread.setVisibility(View.INVISIBLE);
        } else {
            // ---未读
            convertViewTemple2.message_item_temple2_isread.setVisibility(View.VISIBLE);
        }
        switch (type) {
            case 1:
                // One line with an END ellipsis keeps long object text to a single row; a long
                // title shows its first part followed by an ellipsis.
                convertViewTemple2.message_item_temple2_content.setSingleLine(true);
                convertViewTemple2.message_item_temple2_content.setEllipsize(TextUtils.TruncateAt.END);
                convertViewTemple2.message_item_temple2_message
                        .setText(R.string.message_item_temple2_ok_values);
                // The listener is on the row root, so a tap anywhere in the row fires it.
                temp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", messageList.getObjectType());
                        bundle.putString("title", messageList.getContent());
                        bundle.putInt("createdId", messageList.getUid());
                        bundle.putString("topicId", messageList.getObjectId());
                        bundle.putString("topicArticleUrl", null);
                        TopicContentActivity.invoke(mContext, bundle, 0);
                        setRead(position, "" + messageList.getMessageId());

                    }
                });
                convertViewTemple2.message_item_temple2_content
                        .setText(messageList.getObjectContent());
                break;
            // The same one-line setup is repeated per case because each case configures the reused
            // content view itself.
            case 2:
                convertViewTemple2.message_item_temple2_content.setSingleLine(true);
                convertViewTemple2.message_item_temple2_content.setEllipsize(TextUtils.TruncateAt.END);
                convertViewTemple2.message_item_temple2_message
                        .setText(R.string.message_item_temple2_no_values);
                temp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The null second argument passes no extra data to CreateTopicActivity
                        // beyond the object id.
                        CreateTopicActivity.invoke(mContext, messageList.getObjectId(), null);
                        setRead(position, "" + messageList.getMessageId());
                    }
                });
                convertViewTemple2.message_item_temple2_content
                        .setText(messageList.getObjectContent());
                break;

            default:
                break;
        }
        // Time is set after the switch because it does not depend on type. setTime picks a clock
        // time, a yesterday label or a month-day label.
        setTime(messageList.getCreateTime(), convertViewTemple2.message_item_temple2_time);
        return temp;
    }

    /**
     * Row for type 3: the object text on one line and the time. Tapping the row only marks the
     * message read; it opens no screen.
     */
    private View getTemple3(View convertView, final int position, final MessageBean messageList,
            int type) {
        ViewHolderTemple3 convertViewTemple3;
        View temp;
        if (convertView == null || convertView.getId() != R.id.message_item_temple3) {
            convertViewTemple3 = new ViewHolderTemple3();
            temp = mLayoutInflater.inflate(R.layout.message_item_temple3, null, false);
            convertViewTemple3.message_item_temple3_message =
                    (TextView) temp.findViewById(R.id.message_item_temple3_message);
            convertViewTemple3.message_item_temple3_time =
                    (TextView) temp.findViewById(R.id.message_item_temple3_time);
            convertViewTemple3.message_item_temple3_content =
                    (TextView) temp.findViewById(R.id.message_item_temple3_content);
            convertViewTemple3.message_item_temple3_isread =
                    (ImageView) temp.findViewById(R.id.message_item_temple3_isread);
            temp.setTag(convertViewTemple3);

        } else {
            temp = convertView;
            convertViewTemple3 = (ViewHolderTemple3) temp.getTag();

        }
        if (messageList.getStatus() == 1) {
            // ---已读
            convertViewTemple3.message_item_temple3_isread.setVisibility(View.INVISIBLE);
        } else {
            // ---未读
            convertViewTemple3.message_item_temple3_isread.setVisibility(View.VISIBLE);
        }
        // Here the time is set before the switch; it is independent of type, so the order has no
        // effect on the result.
        setTime(messageList.getCreateTime(), convertViewTemple3.message_item_temple3_time);
        switch (type) {
            case 3:
                convertViewTemple3.message_item_temple3_content.setSingleLine(true);
                convertViewTemple3.message_item_temple3_content.setText(messageList.getObjectContent());

                temp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        setRead(position, "" + messageList.getMessageId());
                    }
                });
                break;

            default:
                break;
        }
        return temp;
    }

    /**
     * Row for type 14: the related user's avatar, name and the time. A tap anywhere on the row
     * opens that user's home page and marks the message read.
     */
    private View getTemple4(View convertView, final int position,
            final MessageBean messageList) {
        ViewHolderTemple4 convertViewTemple4;
        View temp;
        if (convertView == null || convertView.getId() != R.id.message_item_temple4) {
            convertViewTemple4 = new ViewHolderTemple4();
            temp = mLayoutInflater.inflate(R.layout.message_item_temple4, null, false);
            convertViewTemple4.message_item_temple4_imageView = (CircularImage) temp
                    .findViewById(R.id.message_item_temple4_imageView);
            convertViewTemple4.message_item_temple4_name =
                    (TextView) temp.findViewById(R.id.message_item_temple4_name);
            convertViewTemple4.message_item_temple4_content =
                    (TextView) temp.findViewById(R.id.message_item_temple4_content);
            convertViewTemple4.message_item_temple4_time =
                    (TextView) temp.findViewById(R.id.message_item_temple4_time);
            convertViewTemple4.message_item_temple4_isread =
                    (ImageView) temp.findViewById(R.id.message_item_temple4_isread);
            temp.setTag(convertViewTemple4);

        } else {
            temp = convertView;
            convertViewTemple4 = (ViewHolderTemple4) temp.getTag();

        }
        if (messageList.getStatus() == 1) {
            // ---已读
            convertViewTemple4.message_item_temple4_isread.setVisibility(View.INVISIBLE);
        } else {
            // ---未读
            convertViewTemple4.message_item_temple4_isread.setVisibility(View.VISIBLE);
        }
        // The avatar goes through GlideUtil.loadUserImg with the same 1.00f and 2 arguments for
        // every row, so all avatars here load the same way.
        GlideUtil
                .loadUserImg(mContext, messageList.getRelevantHeadIcon(), 1.00f, convertViewTemple4.message_item_temple4_imageView, 2);
        // TextUtils.isEmpty treats both null and "" as empty, and such names are hidden with GONE
        // so no blank line is left. The if branch sets VISIBLE again, so a reused row that hid the
        // name shows it for the next named message.
        if (!TextUtils.isEmpty(messageList.getRelevantUserName())) {
            convertViewTemple4.message_item_temple4_name.setText(messageList.getRelevantUserName());
            convertViewTemple4.message_item_temple4_name.setVisibility(View.VISIBLE);
        } else {
            convertViewTemple4.message_item_temple4_name.setVisibility(View.GONE);
        }
        setTime(messageList.getCreateTime(), convertViewTemple4.message_item_temple4_time);
        // The whole row is the tap target, so the listener is set on the root rather than on the
        // name.
        temp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到个人主页并标记为已读
                PersonalHomePageActivity
                        .invoke(mContext, messageList.getRelevantUid(), 20);
                setRead(position, "" + messageList.getMessageId());
            }
        });
        return temp;
    }

    /**
     * Comment row for types 7, 8, 10, 11, 12, 13 and 31: user name, action phrase, object text, a
     * comment excerpt and the time. It has three tap targets. The name opens the user's page, the
     * object text opens a screen chosen by object type, and the comment opens the comment thread.
     * Each tap also marks the message read.
     */
    private View getTemple5(final View convertView, final int position,
            final MessageBean messageList, final int type) {
        ViewHolderTemple5 convertViewTemple5;
        View temp;
        // Reuse is keyed on this template's id like the other builders. The convertView parameter
        // is final only so it could be captured; the listeners do not use it.
        if (convertView == null || convertView.getId() != R.id.message_item_temple5) {
            convertViewTemple5 = new ViewHolderTemple5();
            temp = mLayoutInflater.inflate(R.layout.message_item_temple5, null, false);
            convertViewTemple5.message_item_temple5_name = (TextView) temp
                    .findViewById(R.id.message_item_temple5_name);
            convertViewTemple5.message_item_temple5_message = (TextView) temp
                    .findViewById(R.id.message_item_temple5_message);
            convertViewTemple5.message_item_temple5_time = (TextView) temp
                    .findViewById(R.id.message_item_temple5_time);
            convertViewTemple5.message_item_temple5_content = (TextView) temp
                    .findViewById(R.id.message_item_temple5_content);
            convertViewTemple5.message_item_temple5_comment = (TextView) temp
                    .findViewById(R.id.message_item_temple5_comment);
            convertViewTemple5.message_item_temple5_isread = (ImageView) temp
                    .findViewById(R.id.message_item_temple5_isread);
            temp.setTag(convertViewTemple5);

        } else {
            temp = convertView;
            convertViewTemple5 = (ViewHolderTemple5) temp.getTag();

        }
        if (messageList.getStatus() == 1) {
            // ---已读
            convertViewTemple5.message_item_temple5_isread.setVisibility(View.INVISIBLE);
        } else {
            // ---未读
            convertViewTemple5.message_item_temple5_isread.setVisibility(View.VISIBLE);
        }
        // Name and object text are the same for every type routed here, so they are set before the
        // type switch.
        convertViewTemple5.message_item_temple5_name.setText(messageList.getRelevantUserName());
        convertViewTemple5.message_item_temple5_content.setText(messageList.getObjectContent());
        // getView also routes types 7, 8 and 10 here. Types 7 and 10 share the text of type 11,
        // and type 8 shares the text of type 12.
        switch (type) {
            case 7:
            case 10:
            case 11:
                convertViewTemple5.message_item_temple5_message
                        .setText(R.string.message_item_temple5_coment_values);
                convertViewTemple5.message_item_temple5_comment
                        .setText(messageList.getSecondCommentContent());
                break;
            case 8:
            case 12:
                convertViewTemple5.message_item_temple5_message
                        .setText(R.string.message_item_temple5_like_values);
                convertViewTemple5.message_item_temple5_comment
                        .setText(messageList.getCommentContent());
                break;
            case 13:
                convertViewTemple5.message_item_temple5_message
                        .setText(R.string.message_item_temple5_coment_values);
                convertViewTemple5.message_item_temple5_comment
                        .setText(messageList.getSecondCommentContent());
                break;
            case 31:
                convertViewTemple5.message_item_temple5_message
                        .setText(R.string.message_item_temple5_refer_to_you);
                convertViewTemple5.message_item_temple5_comment
                        .setText(messageList.getCommentContent());
                break;
            default:
                break;
        }
        // The time follows the same rules as the other rows: clock time today, a yesterday label,
        // or month and day.
        setTime(messageList.getCreateTime(), convertViewTemple5.message_item_temple5_time);

        convertViewTemple5.message_item_temple5_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击用户名跳转到个人主页
                PersonalHomePageActivity
                        .invoke(mContext, messageList.getRelevantUid(), 20);
                setRead(position, "" + messageList.getMessageId());
            }
        });

        // The object type decides the target screen. For types 1 and 10 the same article call is
        // used with the tag id and the type as a string.
        convertViewTemple5.message_item_temple5_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageList.getObjectType() == 1
                        || messageList.getObjectType() == 10) {
                    ArticleActivity
                            .invoke(mContext, messageList.getObjectId(), messageList.getObjectType(), false, "", messageList.getTagId(), "" + messageList.getObjectType());
                } else if (messageList.getObjectType() == 2) {
                    // Record sets are addressed by getMagId and getPageNum joined with a colon, so
                    // 12 and 3 give "12:3", and the constant 2 is passed along.
                    RecordSetActivity.invoke(mContext,
                            messageList.getMagId() + ":" + messageList.getPageNum(),
                            2, false);
                } else if (messageList.getObjectType() == 3) {
                    PictureActivity
                            .invoke(mContext, messageList.getObjectId(), String.valueOf(messageList.getObjectType()), true, messageList.getTagId());
                } else if (messageList.getObjectType() == 6) {
                    // Object type 6 opens ReflashListActivity with the constant 105, the object id
                    // as text and the object content.
                    ReflashListActivity.invoke(mContext, 105,
                            String.valueOf(messageList.getObjectId()), false,
                            messageList.getObjectContent());
                } else if (messageList.getObjectType() == 15) {
                    // Comics are started with a direct Intent carrying comicId, taken from
                    // getLinkId rather than the object id, and tagId as extras.
                    Intent i = new Intent(mContext, ComicPageActivity.class);
                    i.putExtra("comicId", messageList.getLinkId());
                    i.putExtra("tagId", messageList.getTagId());
                    mContext.startActivity(i);
                } else if (messageList.getObjectType() == 4) {
                    // Object type 4 uses the longer ArticleActivity overload with no video, empty
                    // strings and false flags.
                    ArticleActivity
                            .invoke(mContext, messageList.getObjectId(), messageList.getObjectType(), false, "", messageList.getTagId(), null, "", false, null, false, "" + messageList
                                    .getObjectType());
                } else {
                    // Object types with no branch only show a toast.
                    ToastUtils.instance().showTextToast(R.string.click_type_not_find);
                }
                // The message is marked read even when its object type was unknown and only the
                // toast appeared.
                setRead(position, "" + messageList.getMessageId());
            }
        });
        // Opens the comment thread for the message's comment id and passes the message type along.
        convertViewTemple5.message_item_temple5_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityCommentFragement
                        .invoke(mContext, messageList.getCommentId(), messageList.getType());
                setRead(position, "" + messageList.getMessageId());
            }
        });

        return temp;
    }

    private View getTemple6(final View convertView, final int position,
            final MessageBean messageList, final int type) {
        ViewHolderTemple6 convertViewTemple6;
        View temp;
        if (convertView == null || convertView.getId() != R.id.message_item_temple6) {
            convertViewTemple6 = new ViewHolderTemple6();
            temp = mLayoutInflater.inflate(R.layout.message_item_temple6, null, false);
            convertViewTemple6.message_item_temple6_name =
                    (TextView) temp.findViewById(R.id.message_item_temple6_name);
            convertViewTemple6.message_item_temple6_message =
                    (TextView) temp.findViewById(R.id.message_item_temple6_message);
            convertViewTemple6.message_item_temple6_time =
                    (TextView) temp.findViewById(R.id.message_item_temple6_time);
            convertViewTemple6.message_item_temple6_content =
                    (TextView) temp.findViewById(R.id.message_item_temple6_content);
            convertViewTemple6.message_item_temple6_comment =
                    (TextView) temp.findViewById(R.id.message_item_temple6_comment);
            convertViewTemple6.message_item_temple6_isread =
                    (ImageView) temp.findViewById(R.id.message_item_temple6_isread);
            convertViewTemple6.message_item_temple6_content_linearlayout =
                    (LinearLayout) temp.findViewById(R.id.message_item_temple6_content_linearlayout);
            convertViewTemple6.message_item_temple6_content_img =
                    (ImageView) temp.findViewById(R.id.message_item_temple6_content_img);
            temp.setTag(convertViewTemple6);

        } else {
            temp = convertView;
            convertViewTemple6 = (ViewHolderTemple6) temp.getTag();

        }
        if (messageList.getStatus() == 1) {
            // ---已读
            convertViewTemple6.message_item_temple6_isread.setVisibility(View.INVISIBLE);
        } else {
            // ---未读
            convertViewTemple6.message_item_temple6_isread.setVisibility(View.VISIBLE);
        }
        convertViewTemple6.message_item_temple6_content.setText(messageList.getObjectContent());
        switch (type) {
            case 7:
                convertViewTemple6.message_item_temple6_name
                        .setText(messageList.getRelevantUserName());
                convertViewTemple6.message_item_temple6_message
                        .setText(R.string.message_item_temple5_coment_values);
                convertViewTemple6.message_item_temple6_comment
                        .setText(messageList.getSecondCommentContent());
                break;
            case 8:
                convertViewTemple6.message_item_temple6_name
                        .setText(messageList.getRelevantUserName());
                convertViewTemple6.message_item_temple6_message
                        .setText(R.string.message_item_temple5_like_values);
                convertViewTemple6.message_item_temple6_comment.setText(messageList.getCommentContent());

                break;
            case 9:
                convertViewTemple6.message_item_temple6_name.setVisibility(View.GONE);
                convertViewTemple6.message_item_temple6_message
                        .setText(messageList.getRelevantUserName() + "回答了您的提问");
                convertViewTemple6.message_item_temple6_comment
                        .setText(messageList.getCommentContent());
                break;
            case 10:
                convertViewTemple6.message_item_temple6_name
                        .setText(messageList.getRelevantUserName());
                convertViewTemple6.message_item_temple6_message
                        .setText(R.string.message_item_temple5_coment_values);
                convertViewTemple6.message_item_temple6_comment
                        .setText(messageList.getSecondCommentContent());
                break;
            case 11:
                convertViewTemple6.message_item_temple6_name
                        .setText(messageList.getRelevantUserName());
                convertViewTemple6.message_item_temple6_content.setText(messageList.getObjectContent());
                convertViewTemple6.message_item_temple6_message
                        .setText(R.string.message_item_temple5_coment_values);
                convertViewTemple6.message_item_temple6_comment
                        .setText(messageList.getSecondCommentContent());
                break;
            case 12:
                convertViewTemple6.message_item_temple6_name
                        .setText(messageList.getRelevantUserName());
                convertViewTemple6.message_item_temple6_content.setText(messageList.getObjectContent());
                convertViewTemple6.message_item_temple6_message
                        .setText(R.string.message_item_temple5_like_values);
                convertViewTemple6.message_item_temple6_comment.setText(messageList.getCommentContent());

                break;
            case 13:
                convertViewTemple6.message_item_temple6_name
                        .setText(messageList.getRelevantUserName());
                convertViewTemple6.message_item_temple6_content.setText(messageList.getObjectContent());
                convertViewTemple6.message_item_temple6_message
                        .setText(R.string.message_item_temple5_coment_values);
                convertViewTemple6.message_item_temple6_comment
                        .setText(messageList.getSecondCommentContent());
                break;
            case 31:
                convertViewTemple6.message_item_temple6_name
                        .setText(messageList.getRelevantUserName());
                convertViewTemple6.message_item_temple6_content.setText(messageList.getObjectContent());
                convertViewTemple6.message_item_temple6_message
                        .setText(R.string.message_item_temple5_refer_to_you);
                convertViewTemple6.message_item_temple6_comment.setText(messageList.getCommentContent());
                break;
            default:
                break;
        }
        setTime(messageList.getCreateTime(), convertViewTemple6.message_item_temple6_time);
        if (!StringUtil.isEmpty(messageList.getObjectImg())) {
            convertViewTemple6.message_item_temple6_content_img.setVisibility(View.VISIBLE);
            GlideUtil
                    .loadImage(mContext, messageList.getObjectImg(), 0.1f, 0, convertViewTemple6.message_item_temple6_content_img, null);
            convertViewTemple6.message_item_temple6_content_linearlayout
                    .setPadding(8, 0, 0, 0);
        } else {
            convertViewTemple6.message_item_temple6_content_img.setVisibility(View.GONE);
        }

        convertViewTemple6.message_item_temple6_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击用户名跳转到个人主页
                PersonalHomePageActivity
                        .invoke(mContext, messageList.getRelevantUid(), 20);
                setRead(position, "" + messageList.getMessageId());
            }
        });

        convertViewTemple6.message_item_temple6_content_linearlayout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (messageList.getObjectType() == 1
                                || messageList.getObjectType() == 10) {
                            ArticleActivity
                                    .invoke(mContext, messageList.getObjectId(), messageList.getObjectType(), false, "", messageList.getTagId(), "" + messageList.getObjectType());
                        } else if (messageList.getObjectType() == 2) {
                            RecordSetActivity.invoke(mContext,
                                    messageList.getMagId() + ":" + messageList.getPageNum(),
                                    2, false);
                        } else if (messageList.getObjectType() == 3) {
                            PictureActivity
                                    .invoke(mContext, messageList.getObjectId(), String.valueOf(messageList.getObjectType()), true, messageList.getTagId());

                        } else if (messageList.getObjectType() == 6) {
                            ReflashListActivity.invoke(mContext, 105,
                                    String.valueOf(messageList.getObjectId()), false,
                                    messageList.getObjectContent());
                        } else if (messageList.getObjectType() == 15) {
                            Intent i = new Intent(mContext, ComicPageActivity.class);
                            i.putExtra("comicId", messageList.getLinkId());
                            i.putExtra("tagId", messageList.getTagId());
                            mContext.startActivity(i);
                        } else if (messageList.getObjectType() == 4) {
                            ArticleActivity
                                    .invoke(mContext, messageList.getObjectId(), messageList.getObjectType(), false, "", messageList.getTagId(), null, "", false, null, false, "" + messageList
                                            .getObjectType());
                        } else if (messageList.getObjectType() == 16
                                || messageList.getObjectType() == 17) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", messageList.getObjectType());
                            bundle.putString("title", messageList.getContent());
                            bundle.putString("topicId", messageList.getObjectId());
                            bundle.putString("topicArticleUrl", null);
                            TopicContentActivity.invoke(mContext, bundle, 0);
                            setRead(position, "" + messageList.getMessageId());
                        } else {
                            ToastUtils.instance().showTextToast(R.string.click_type_not_find);
                        }
                        setRead(position, "" + messageList.getMessageId());
                    }
                });
        convertViewTemple6.message_item_temple6_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityCommentFragement
                        .invoke(mContext, messageList.getCommentId(), messageList.getType());
                setRead(position, "" + messageList.getMessageId());
            }
        });

        return temp;
    }

    /**
     * Answer row for type 9. The name view is hidden, and the message line shows the related
     * user's name followed by a fixed phrase, with the answer text as the comment. The object text
     * and an optional image are also shown. Taps on the name, the object text and the comment open
     * the user page, the topic page and the comment thread, and each marks the message read.
     */
    private View getTemple9(final View convertView, final int position,
            final MessageBean messageList, final int type) {
        ViewHolderTemple9 convertViewTemple9;
        View temp;
        // The reuse check uses the message_item_temple9 id, while the inflated layout is
        // message_item_temp9; the layout root must carry that id for rows to be reused.
        if (convertView == null || convertView.getId() != R.id.message_item_temple9) {
            convertViewTemple9 = new ViewHolderTemple9();
            temp = mLayoutInflater.inflate(R.layout.message_item_temp9, null, false);
            convertViewTemple9.message_item_temple9_name =
                    (TextView) temp.findViewById(R.id.message_item_temple9_name);
            convertViewTemple9.message_item_temple9_message =
                    (TextView) temp.findViewById(R.id.message_item_temple9_message);
            convertViewTemple9.message_item_temple9_time =
                    (TextView) temp.findViewById(R.id.message_item_temple9_time);
            convertViewTemple9.message_item_temple9_content =
                    (TextView) temp.findViewById(R.id.message_item_temple9_content);
            convertViewTemple9.message_item_temple9_comment =
                    (TextView) temp.findViewById(R.id.message_item_temple9_comment);
            convertViewTemple9.message_item_temple9_isread =
                    (ImageView) temp.findViewById(R.id.message_item_temple9_isread);

            convertViewTemple9.message_item_temple9_content_img =
                    (ImageView) temp.findViewById(R.id.message_item_temple9_content_img);
            temp.setTag(convertViewTemple9);

        } else {
            temp = convertView;
            convertViewTemple9 = (ViewHolderTemple9) temp.getTag();

        }
        if (messageList.getStatus() == 1) {
            // ---已读
            convertViewTemple9.message_item_temple9_isread.setVisibility(View.INVISIBLE);
        } else {
            // ---未读
            convertViewTemple9.message_item_temple9_isread.setVisibility(View.VISIBLE);
        }
        convertViewTemple9.message_item_temple9_content.setText(messageList.getObjectContent());
        // Only type 9 reaches this builder, so the name view is always hidden here and the user's
        // name is prefixed to the fixed phrase in the message line instead.
        if (type == 9) {
            convertViewTemple9.message_item_temple9_name.setVisibility(View.GONE);
            convertViewTemple9.message_item_temple9_message
                    .setText(messageList.getRelevantUserName() + "回答了您的提问");
            convertViewTemple9.message_item_temple9_comment
                    .setText(messageList.getCommentContent());
        }
        setTime(messageList.getCreateTime(), convertViewTemple9.message_item_temple9_time);
        // The image shows only when getObjectImg is non-empty. The else branch hides it, so a
        // reused row does not keep the previous message's picture area.
        if (!StringUtil.isEmpty(messageList.getObjectImg())) {
            convertViewTemple9.message_item_temple9_content_img.setVisibility(View.VISIBLE);
            GlideUtil
                    .loadImage(mContext, messageList.getObjectImg(), 0.1f, 0, convertViewTemple9.message_item_temple9_content_img, null);
        } else {
            convertViewTemple9.message_item_temple9_content_img.setVisibility(View.GONE);
        }
        convertViewTemple9.message_item_temple9_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击用户名跳转到个人主页
                PersonalHomePageActivity
                        .invoke(mContext, messageList.getRelevantUid(), 20);
                setRead(position, "" + messageList.getMessageId());
            }
        });

        // The object text opens the topic page for the object id.
        convertViewTemple9.message_item_temple9_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unlike the topic bundles built in getTemple1 and getTemple2, this one carries no
                // createdId.
                Bundle bundle = new Bundle();
                bundle.putInt("type", messageList.getObjectType());
                bundle.putString("title", messageList.getContent());
                bundle.putString("topicId", messageList.getObjectId());
                bundle.putString("topicArticleUrl", null);
                TopicContentActivity.invoke(mContext, bundle, 0);
                setRead(position, "" + messageList.getMessageId());
            }
        });
        // Comment taps open the thread for the answer's comment id, as in the comment row.
        convertViewTemple9.message_item_temple9_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityCommentFragement
                        .invoke(mContext, messageList.getCommentId(), messageList.getType());
                setRead(position, "" + messageList.getMessageId());
            }
        });
        return temp;
    }

    /**
     * Banner row for system types 15 to 18, 22 to 28 and 34 to 37. The corner icon and a same-day
     * time are drawn first, then the switch sets the text and tap action per type. Last, status
     * 111 turns the row into a disabled date header. Most types only mark the message read on tap;
     * 17 opens MeHandleFragmentActivity and 27 offers a login icon.
     */
    private View getTemple8(final View convertView, final int position,
            final MessageBean messageList, final int type) {
        ViewHolderTemple8 convertViewTemple8;
        View temp;
        if (convertView == null || convertView.getId() != R.id.message_item_temple8) {
            convertViewTemple8 = new ViewHolderTemple8();
            temp = mLayoutInflater.inflate(R.layout.message_item_temple8, null, false);
            // This field, despite its name, holds the RelativeLayout found by the
            // time_relativelayout id. It is the date-header block that only status-111 rows show.
            convertViewTemple8.message_item_temple8_time_linearlayout = (RelativeLayout) temp
                    .findViewById(R.id.message_item_temple8_time_relativelayout);
            convertViewTemple8.message_item_temple8_linearlayout =
                    (LinearLayout) temp.findViewById(R.id.message_item_temple8_linearlayout);
            convertViewTemple8.message_item_temple8_layout =
                    (RelativeLayout) temp.findViewById(R.id.message_item_temple8_layout);
            convertViewTemple8.message_item_temple8_isread =
                    (ImageView) temp.findViewById(R.id.message_item_temple8_isread);

            convertViewTemple8.message_item_temple8_stype =
                    (ImageView) temp.findViewById(R.id.message_item_temple8_stype);
            convertViewTemple8.message_item_temple8_login =
                    (ImageView) temp.findViewById(R.id.message_item_temple8_login);
            convertViewTemple8.message_item_temple8_title =
                    (TopicTitleTextView) temp.findViewById(R.id.message_item_temple8_title);
            convertViewTemple8.message_item_temple8_time =
                    (RotateTextView) temp.findViewById(R.id.message_item_temple8_time);

            // Header title and marker are cached so the status-111 branch can fill and disable
            // them without further lookups.
            convertViewTemple8.timeline_list_group_title = (TextView) temp
                    .findViewById(R.id.timeline_list_group_title);
            convertViewTemple8.location_marker = (ImageView) temp
                    .findViewById(R.id.location_marker);

            temp.setTag(convertViewTemple8);

        } else {
            temp = convertView;
            convertViewTemple8 = (ViewHolderTemple8) temp.getTag();

        }
        if (messageList.getStatus() == 1) {
            // ---已读
            convertViewTemple8.message_item_temple8_isread.setVisibility(View.INVISIBLE);
        } else {
            // ---未读
            convertViewTemple8.message_item_temple8_isread.setVisibility(View.VISIBLE);
        }
        // setCorner picks the icon from getCorner. Values outside 0 to 3 leave whatever background
        // the reused view already had.
        setCorner(convertViewTemple8.message_item_temple8_stype, messageList.getCorner());
        // The small time view shows only for messages created today, using setTime's clock format.
        // Older messages hide it with GONE.
        if (!DateUtil.isToday(messageList.getCreateTime())) {
            convertViewTemple8.message_item_temple8_time.setVisibility(View.GONE);
        } else {
            setTime(messageList.getCreateTime(), convertViewTemple8.message_item_temple8_time);
            convertViewTemple8.message_item_temple8_time.setVisibility(View.VISIBLE);
        }
        // The switch below sets the header block, the two content blocks and the row's
        // clickability, but the status-111 block after it sets them again, so that block has the
        // final say. Only the login icon's visibility and the title text and lines are settled
        // here alone.
        switch (type) {
            // Cases 15, 16, 22 to 26, 34, 35 and the group of 18, 28, 36 and 37 differ only in
            // their text. Their tap just marks the message read.
            case 15:
                // ---评论被管理员删除
                convertViewTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_login.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_title.setSingleLine(false);

                temp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        setRead(position, "" + messageList.getMessageId());
                    }
                });
                // Removed-comment notice: the object content is spliced between fixed phrases.
                String content = "您在：" + messageList.getObjectContent()
                        + " 下的评论被朝阳文化云管理员删除，如有疑问，请联系客服MM。";
                convertViewTemple8.message_item_temple8_title.setText(content);
                break;
            case 16:
                // ---被管理员禁言
                convertViewTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_login.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_title.setSingleLine(false);

                temp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        setRead(position, "" + messageList.getMessageId());
                    }
                });
                // Mute notice: fixed text with no message data in it.
                String content1 = "您已被朝阳文化云管理员禁言，如有疑问，请联系客服MM。";

                convertViewTemple8.message_item_temple8_title.setText(content1);
                break;
            case 17:
                // ---[客服MM]：*****
                convertViewTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_login.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_title.setSingleLine(false);
                // Customer-service replies are the only case limited to two lines with an ending
                // ellipsis; the other cases only turn single-line mode off.
                convertViewTemple8.message_item_temple8_title.setMaxLines(2);
                convertViewTemple8.message_item_temple8_title.setEllipsize(TextUtils.TruncateAt.END);
                // Besides 27, this is the only banner type whose tap opens a screen:
                // MeHandleFragmentActivity with the constant 6.
                temp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MeHandleFragmentActivity.invoke(mContext, 6);
                        setRead(position, "" + messageList.getMessageId());
                    }
                });

                // The reply body comes from getContent, shown after a fixed prefix.
                String content4 = "[客服MM]：" + messageList.getContent();
                convertViewTemple8.message_item_temple8_title.setText(content4);
                break;
            case 22:
                // ---被管理员解除禁言
                convertViewTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_login.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_title.setSingleLine(false);
                temp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        setRead(position, "" + messageList.getMessageId());
                    }
                });
                // Unmute notice: fixed text with no message data in it.
                String content6 = "您已被朝阳文化云管理员解除禁言，快去互动吧。";
                convertViewTemple8.message_item_temple8_title.setText(content6);
                break;
            case 23:
                // ---举报文章下的评论
                convertViewTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_login.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_title.setSingleLine(false);

                temp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        setRead(position, "" + messageList.getMessageId());
                    }
                });

                // Report receipt for a comment: the object title, the reported comment text and
                // the reason from getContent are spliced into fixed wording.
                String content7 = "感谢您举报《" + messageList.getObjectContent()
                        + "》文章下的评论,评论内容为：“" + messageList.getCommentContent()
                        + "”。举报原因：" + messageList.getContent()
                        + "，朝阳文化云会在24小时内重点审核处理。";
                convertViewTemple8.message_item_temple8_title.setText(content7);

                break;
            case 24:
                // ---举报文章
                convertViewTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_login.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_title.setSingleLine(false);

                temp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        setRead(position, "" + messageList.getMessageId());
                    }
                });

                // Report receipt for an article: the object title and the reason from getContent
                // are spliced into fixed wording.
                String content3 = "感谢您举报《" + messageList.getObjectContent()
                        + "》文章,举报原因：" + messageList.getContent()
                        + "，朝阳文化云会在24小时内重点审核处理。";
                convertViewTemple8.message_item_temple8_title.setText(content3);

                break;
            case 25:
                // ---举报的评论已处理
                convertViewTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_login.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_title.setSingleLine(false);

                temp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        setRead(position, "" + messageList.getMessageId());
                    }
                });

                // Handled-report notice for a comment, built from the object title only.
                String content8 = "我们已处理了您举报的《" + messageList.getObjectContent()
                        + "》文章下的评论，已对该评论做出处理，感谢您的举报。";
                convertViewTemple8.message_item_temple8_title.setText(content8);

                break;
            case 26:
                // ---举报的文章已处理
                convertViewTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_login.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_title.setSingleLine(false);

                temp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        setRead(position, "" + messageList.getMessageId());
                    }
                });

                // Handled-report notice for an article, built from the object title only.
                String content9 = "我们已处理了您举报的《" + messageList.getObjectContent()
                        + "》文章，已对该文章做出处理，感谢您的举报。";
                convertViewTemple8.message_item_temple8_title.setText(content9);

                break;
            // The title shows the object text and the login icon becomes visible. The row itself
            // gets no listener, so only the icon reacts to taps.
            case 27:
                // ---未登录时提示登录
                convertViewTemple8.message_item_temple8_title.setText(messageList.getObjectContent());
                convertViewTemple8.message_item_temple8_login.setVisibility(View.VISIBLE);
                // Clearing the row listener drops any closure left by a reused row of another
                // banner type.
                temp.setOnClickListener(null);
                convertViewTemple8.message_item_temple8_login.setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // While logged in, tapping the icon neither marks the message read
                                // nor opens the login screen.
                                if (!VivaApplication.config.isLogin()) {
                                    setRead(position, "" + messageList.getMessageId());
                                    // setRead runs before the login screen starts. The cast needs
                                    // mContext to be an Activity and throws ClassCastException
                                    // otherwise.
                                    UserLoginActivityNew.invoke((Activity) mContext);
                                }
                            }
                        });
                break;
            // The braces give this case its own scope, so content12 can be declared again in case
            // 35.
            case 34: {
                convertViewTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_login.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_title.setSingleLine(false);

                temp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        setRead(position, "" + messageList.getMessageId());
                    }
                });
                // Taken-offline notice loaded from a string resource rather than message data.
                String content12 = mContext.getString(R.string.message_article_offline);
                convertViewTemple8.message_item_temple8_title.setText(content12);
                break;
            }
            case 35: {
                convertViewTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_login.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_title.setSingleLine(false);

                temp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        setRead(position, "" + messageList.getMessageId());
                    }
                });
                // Deleted-article notice loaded from a string resource rather than message data.
                String content12 = mContext.getString(R.string.message_article_deleted);
                convertViewTemple8.message_item_temple8_title.setText(content12);
                break;
            }
            // These four types show getContent as it is, with no added wording.
            case 18:
            case 28:
            case 36:
            case 37:
                // ---直接显示消息内容
                convertViewTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_login.setVisibility(View.GONE);
                convertViewTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
                convertViewTemple8.message_item_temple8_title.setSingleLine(false);

                temp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        setRead(position, "" + messageList.getMessageId());
                    }
                });
                String content2 = messageList.getContent();
                convertViewTemple8.message_item_temple8_title.setText(content2);
                break;
            default:
                break;
        }
        // Status 111 marks a date header: the header block shows the date through setTime, the
        // message blocks hide and the whole row is disabled. This must run after the switch,
        // because setOnClickListener makes a view clickable again. Disabling the row afterwards
        // keeps its listener from firing.
        if (messageList.getStatus() == 111) {
            // 是否为显示时间标签
            convertViewTemple8.message_item_temple8_time_linearlayout.setClickable(false);
            convertViewTemple8.message_item_temple8_time_linearlayout.setEnabled(false);
            convertViewTemple8.timeline_list_group_title.setEnabled(false);
            convertViewTemple8.timeline_list_group_title.setClickable(false);
            convertViewTemple8.location_marker.setEnabled(false);
            convertViewTemple8.location_marker.setClickable(false);
            convertViewTemple8.message_item_temple8_time_linearlayout.setVisibility(View.VISIBLE);
            convertViewTemple8.message_item_temple8_linearlayout.setVisibility(View.GONE);
            convertViewTemple8.message_item_temple8_layout.setVisibility(View.GONE);
            setTime(messageList.getCreateTime(), convertViewTemple8.timeline_list_group_title);
            temp.setClickable(false);
            temp.setEnabled(false);
        } else {
            // Normal rows turn back on the clickability and visibility that a reused header row
            // may have switched off. The header title and marker stay disabled in both branches.
            convertViewTemple8.message_item_temple8_time_linearlayout.setClickable(true);
            convertViewTemple8.message_item_temple8_time_linearlayout.setEnabled(true);
            convertViewTemple8.timeline_list_group_title.setEnabled(false);
            convertViewTemple8.timeline_list_group_title.setClickable(false);
            convertViewTemple8.location_marker.setEnabled(false);
            convertViewTemple8.location_marker.setClickable(false);
            temp.setClickable(true);
            temp.setEnabled(true);
            convertViewTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
            convertViewTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
            convertViewTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
        }
        return temp;
    }

    /**
     * Holder for template 1, stored as the row's tag so rebinds skip findViewById.
     */
    private class ViewHolderTemple1 {

        TextView message_item_temple1_name;
        TextView message_item_temple1_message;
        TextView message_item_temple1_time;
        TextView message_item_temple1_content;
        ImageView message_item_temple1_isread;

    }

    /**
     * Holder for template 2: phrase, time, one-line content and unread dot.
     */
    private class ViewHolderTemple2 {

        TextView message_item_temple2_message;
        TextView message_item_temple2_time;
        TextView message_item_temple2_content;
        ImageView message_item_temple2_isread;

    }

    /**
     * Holder for template 3; its message view is looked up but never filled in the bind.
     */
    private class ViewHolderTemple3 {

        TextView message_item_temple3_message;
        TextView message_item_temple3_time;
        TextView message_item_temple3_content;
        ImageView message_item_temple3_isread;

    }

    /**
     * Holder for template 4, with the circular avatar view that GlideUtil loads into.
     */
    private class ViewHolderTemple4 {

        CircularImage message_item_temple4_imageView;
        TextView message_item_temple4_name;
        TextView message_item_temple4_content;
        TextView message_item_temple4_time;
        ImageView message_item_temple4_isread;

    }

    /**
     * Holder for template 5, adding the comment excerpt that opens the comment thread.
     */
    private class ViewHolderTemple5 {

        TextView message_item_temple5_name;
        TextView message_item_temple5_message;
        TextView message_item_temple5_time;
        TextView message_item_temple5_content;
        TextView message_item_temple5_comment;
        ImageView message_item_temple5_isread;

    }

    private class ViewHolderTemple6 {

        TextView message_item_temple6_name;
        TextView message_item_temple6_message;
        TextView message_item_temple6_time;
        TextView message_item_temple6_content;
        TextView message_item_temple6_comment;
        ImageView message_item_temple6_isread;
        LinearLayout message_item_temple6_content_linearlayout;
        ImageView message_item_temple6_content_img;
    }

    /**
     * Holder for template 9, adding the optional object image.
     */
    private class ViewHolderTemple9 {

        TextView message_item_temple9_name;
        TextView message_item_temple9_message;
        TextView message_item_temple9_time;
        TextView message_item_temple9_content;
        TextView message_item_temple9_comment;

        ImageView message_item_temple9_isread;
        ImageView message_item_temple9_content_img;
    }

    /**
     * Holder for the banner template. It groups the header block, the two content blocks, the
     * title, the login icon, the corner icon, the same-day time and the header's title and marker.
     */
    private class ViewHolderTemple8 {

        RelativeLayout message_item_temple8_time_linearlayout;
        LinearLayout message_item_temple8_linearlayout;
        RelativeLayout message_item_temple8_layout;

        TopicTitleTextView message_item_temple8_title;
        ImageView message_item_temple8_login;
        ImageView message_item_temple8_isread;

        ImageView message_item_temple8_stype;

        RotateTextView message_item_temple8_time;
        TextView timeline_list_group_title;
        ImageView location_marker;
    }
    /**
     * Marks one row read, once. A row already at status 1 returns at once, so repeated taps never
     * lower a counter twice. Otherwise the bean is updated, the list redrawn, the counter chosen
     * by mSelected lowered by one, the host badge refreshed, and markRead sent with 1, mSelected
     * and the message id. For example, with mSelected 3 and a system count of 5, the count becomes
     * 4.
     */
    private void setRead(final int position, final String messageid) {
        // The check reads the bean through the position captured at bind time, so the list must
        // still hold that row at the same index when the tap arrives.
        if (messageLists.get(position).getStatus() == 1) {
            return;
        }
        messageLists.get(position).setStatus(1);
        // Redraws so getView rebinds the row and hides its unread dot.
        notifyDataSetChanged();

        // Any other mSelected value lowers no counter, but both constructors set only 3 or 4.
        // After the counter changes, the host MessagesActivity is told to refresh its badge from
        // the new values.
        switch (mSelected) {
            case 3:
                VivaApplication.config.setSysMsgCount(VivaApplication.config.getSysMsgCount() - 1);
                break;
            case 4:
                VivaApplication.config
                        .setDynamicMessageCount(VivaApplication.config.getDynamicMessageCount() -
                                1);
                break;
        }

        ((MessagesActivity) (mFragment.getActivity())).setMsgNum();
        // The request runs on a new thread, so the tap handler returns without waiting for
        // HttpHelper. Its result is not read, so the row stays read locally whatever the server
        // answers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpHelper httpHelper = new HttpHelper();
                httpHelper.markRead(1, mSelected, messageid);
            }
        }).start();

    }
    /**
     * Maps the corner code to a drawable: 0 and 1 share the notify icon, 2 gets the major icon and
     * 3 the award icon.
     */
    private void setCorner(ImageView view, int type) {
        if (type == 1 || type == 0) {
            view.setBackgroundResource(R.drawable.system_notify_img);
        } else if (type == 2) {
            view.setBackgroundResource(R.drawable.system_major_img);
        } else if (type == 3) {
            view.setBackgroundResource(R.drawable.system_award_img);
        }
    }
    /**
     * Formats a timestamp for the time labels. Today shows the text from parserTimeLongToHM,
     * yesterday the fixed label 昨天, and anything older a month and a day.
     */
    private void setTime(long time, TextView contentView) {
        if (DateUtil.isToday(time)) {
            contentView.setText(DateUtil.parserTimeLongToHM(time));
        } else if (DateUtil.isYestoday(time)) {
            contentView.setText("昨天");
        } else {
            // Older dates start with a space and join DateUtil's month and day with 月 and 日; month
            // 3 and day 5 give " 3月5日".
            contentView.setText(" " + DateUtil.parserMonthNoZero(time) + "月"
                    + DateUtil.parserDayNoZero(time) + "日");
        }
    }
}
