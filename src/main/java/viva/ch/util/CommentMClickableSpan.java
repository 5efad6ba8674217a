/*
 * Does the same comment routing as CommentMClickableListener, but as a ClickableSpan placed on a
 * range of text, so only that part of a TextView reacts to taps. Each constructor stores one host
 * plus the comment's values and sets from to a route number; onClick switches on from and calls
 * that host's copyUserComment. updateDrawState is overridden empty, so the spanned range is drawn
 * like the text around it. Span clicks reach onClick only when the TextView handles them, for
 * example through LinkMovementMethod.
 */
package viva.ch.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.List;

import viva.ch.activity.CommentActivity;
import viva.ch.activity.TopicContentActivity;
import viva.ch.article.AllCommentFragement;
import viva.ch.fragment.community.CommunityCommentFragement;
import viva.ch.fragment.community.CommunityFriendsFragement;
import viva.ch.fragment.community.CommunityHomepPageFragement;
import viva.ch.fragment.community.CommunitySquareFragement;
import viva.ch.fragment.topic.TopicArticleAllComment;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.community.CommentList;
import viva.ch.mine.fragment.PersonalDynamicFragment;

public class CommentMClickableSpan extends ClickableSpan {

	/**
	 * Exactly one host reference is filled per instance, by whichever constructor ran; the other
	 * host fields remain null.
	 */
	private CommunitySquareFragement communitySquareFragement;

	private CommunityFriendsFragement communityFriendsFragement;
	private CommunityHomepPageFragement communityHomepPageFragement;
	private CommentActivity commentActivity;
	private AllCommentFragement allCommentFragement;
	private CommunityCommentFragement communityCommentFragement;
	private TopicArticleAllComment allTopicFragment;
	String topicId;
	Context context;
	int groupPosition;
	int mObjectType;
	/**
	 * Starts at 0 and is left there by routes 5, 6, 8 and 9, whose constructors don't take a child
	 * position.
	 */
	int childPosition = 0;
	/**
	 * Selects the branch in onClick. Each constructor replaces -1, so a built span holds 1 to 6,
	 * 8, 9 or 10.
	 */
	int from = -1;
	String mCommentContent;
	/**
	 * Nullable Boolean; routes 8 and 9 never assign it, and their branches don't forward it.
	 */
	Boolean isMe;
	private PersonalDynamicFragment personalDynamicFragment;

	/**
	 * Route 1 with a CommunitySquareFragement host; its click calls the nine-argument
	 * copyUserComment.
	 */
	public CommentMClickableSpan(int childPosition, String topicId,
			CommunitySquareFragement communitySquareFragement, Context context,
			int groupPosition, String nikename, String userName, int userId,
			String twoid, String communityID, String communityCommentId,
			int mObjectType, String mCommentContent, Boolean isMe) {
		super();
		this.childPosition = childPosition;
		this.topicId = topicId;
		this.communitySquareFragement = communitySquareFragement;
		this.context = context;
		this.groupPosition = groupPosition;
		this.nikename = nikename;
		this.userName = userName;
		this.userId = userId;
		this.twoid = twoid;
		this.communityID = communityID;
		this.mObjectType = mObjectType;
		this.communityCommentId = communityCommentId;
		this.mCommentContent = mCommentContent;
		this.isMe = isMe;
		// Kept in step with the host stored above, because onClick reads the host field that
		// belongs to this number.
		from = 1;

	}

	/**
	 * Route 2: parameters identical to route 1, with a CommunityFriendsFragement host.
	 */
	public CommentMClickableSpan(int childPosition, String topicId,
			CommunityFriendsFragement communityFriendsFragement,
			Context context, int groupPosition, String nikename,
			String userName, int userId, String twoid, String communityID,
			String communityCommentId, int mObjectType,
			String mCommentContent, Boolean isMe) {
		super();
		this.childPosition = childPosition;
		this.topicId = topicId;
		this.communityFriendsFragement = communityFriendsFragement;
		this.context = context;
		this.groupPosition = groupPosition;
		this.nikename = nikename;
		this.userName = userName;
		this.userId = userId;
		this.twoid = twoid;
		this.communityID = communityID;
		this.mObjectType = mObjectType;
		this.communityCommentId = communityCommentId;
		this.mCommentContent = mCommentContent;
		this.isMe = isMe;
		from = 2;
	}

	/**
	 * Route 3: parameters identical to route 1, with a CommunityHomepPageFragement host.
	 */
	public CommentMClickableSpan(int childPosition, String topicId,
			CommunityHomepPageFragement communityHomepPageFragement,
			Context context, int groupPosition, String nikename,
			String userName, int userId, String twoid, String communityID,
			String communityCommentId, int mObjectType,
			String mCommentContent, Boolean isMe) {
		super();
		this.childPosition = childPosition;
		this.topicId = topicId;
		this.communityHomepPageFragement = communityHomepPageFragement;
		this.context = context;
		this.groupPosition = groupPosition;
		this.nikename = nikename;
		this.userName = userName;
		this.userId = userId;
		this.twoid = twoid;
		this.communityID = communityID;
		this.mObjectType = mObjectType;
		this.communityCommentId = communityCommentId;
		this.mCommentContent = mCommentContent;
		this.isMe = isMe;
		from = 3;
	}

	/*
	 * 4代表 commentActivity
	 */
	public CommentMClickableSpan(String topicId,
			CommentActivity commentActivity, Context context,
			int childPosition, int groupPosition, String nikename,
			String userName, int userId, String twoid, String communityID,
			String communityCommentId, String mCommentContent, Boolean isMe) {
		// Here childPosition follows context, and there is no mObjectType parameter, so that field
		// keeps 0.
		super();
		this.topicId = topicId;
		this.commentActivity = commentActivity;
		this.context = context;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		this.nikename = nikename;
		this.userName = userName;
		this.userId = userId;
		this.twoid = twoid;
		this.communityID = communityID;
		this.communityCommentId = communityCommentId;
		this.mCommentContent = mCommentContent;
		this.isMe = isMe;
		from = 4;
	}

	/*
	 * 5代表 commentFragement
	 */
	public CommentMClickableSpan(String topicId,
			CommunityCommentFragement communityCommentFragement,
			Context context, int groupPosition, String nikename,
			String userName, int userId, String communityCommentId,
			String mCommentContent, Boolean isMe) {
		// Route 5 omits childPosition, twoid and communityID, leaving 0 and empty strings that its
		// branch never reads.
		super();
		this.topicId = topicId;
		this.communityCommentFragement = communityCommentFragement;
		this.context = context;
		this.groupPosition = groupPosition;
		this.nikename = nikename;
		this.userName = userName;
		this.userId = userId;
		this.communityCommentId = communityCommentId;
		this.mCommentContent = mCommentContent;
		this.isMe = isMe;
		from = 5;
	}
	
	/*
	 * 6代表allFragement
	 */
	public CommentMClickableSpan(String topicId,
			AllCommentFragement allCommentFragement,
			Context context, int groupPosition, String nikename,
			String userName, int userId, String communityCommentId,
			String mCommentContent, Boolean isMe) {
		// Mirrors route 5 except for the host type.
		super();
		this.topicId = topicId;
		this.allCommentFragement = allCommentFragement;
		this.context = context;
		this.groupPosition = groupPosition;
		this.nikename = nikename;
		this.userName = userName;
		this.userId = userId;
		this.communityCommentId = communityCommentId;
		this.mCommentContent = mCommentContent;
		this.isMe = isMe;
		from = 6;
	}
    /*
     * 8
     */
	public CommentMClickableSpan(String topicId,
			TopicArticleAllComment allTopicFragment, Context context,
			int groupPosition, String nikename, String userName, int userId,
			String communityCommentId) {
		// mCommentContent and isMe are not assigned and stay null; branch 8 uses neither.
		super();
		this.topicId = topicId;
		this.allTopicFragment = allTopicFragment;
		this.context = context;
		this.groupPosition = groupPosition;
		this.nikename = nikename;
		this.userName = userName;
		this.userId = userId;
		this.communityCommentId = communityCommentId;
		from = 8;
	}
    /*
     * 9
     */
	public CommentMClickableSpan(String topicId,
			 Context context,
			int groupPosition, String nikename, int userId,
			String communityCommentId,
			List<CommentList> list,CommentListNewModel.CommentListNewModelItem modelItem) {
		// No host is stored for route 9: onClick casts context to find it. list is held by
		// reference, so the activity gets the list's contents as they are at tap time.
		super();
		this.topicId = topicId;
		this.context = context;
		this.groupPosition = groupPosition;
		this.nikename = nikename;
		this.userId = userId;
		this.list=list;
		this.modelItem=modelItem;
		this.communityCommentId = communityCommentId;
		from = 9;
	}
	/*
	 * 10
	 */
	public CommentMClickableSpan(int childPosition, String topicId,
			PersonalDynamicFragment personalDynamicFragment,
			Context context, int groupPosition, String nikename,
			String userName, int userId, String twoid, String communityID,
			String communityCommentId, int mObjectType,
			String mCommentContent, Boolean isMe) {
		// Route 10 takes the same parameters as routes 1 to 3 with a PersonalDynamicFragment host.
		super();
		this.childPosition = childPosition;
		this.topicId = topicId;
		this.personalDynamicFragment = personalDynamicFragment;
		this.context = context;
		this.groupPosition = groupPosition;
		this.nikename = nikename;
		this.userName = userName;
		this.userId = userId;
		this.twoid = twoid;
		this.communityID = communityID;
		this.mObjectType = mObjectType;
		this.communityCommentId = communityCommentId;
		this.mCommentContent = mCommentContent;
		this.isMe = isMe;
		from = 10;
	}

	/**
	 * Field initializers run before every constructor body wherever they sit in the class, so a
	 * value a constructor doesn't set keeps this default; route 9, for example, leaves userName as
	 * "".
	 */
	String nikename = "";
	String userName = "";
	int userId = 0;
	String twoid = "";
	String communityID = "";
	String communityCommentId = "";
	/**
	 * Set only by route 9; modelItem is forwarded even if null was given.
	 */
	private List<CommentList> list;
	private CommentListNewModel.CommentListNewModelItem modelItem=null;
	/**
	 * Because super.updateDrawState is not called, ClickableSpan's default link colour and
	 * underline are never applied to the paint.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		// keep the text's own look: no link colour, no underline
	}

	/**
	 * Runs when the spanned text is tapped, on the thread that handles the TextView's touch
	 * events.
	 */
	@Override
	public void onClick(View v) {
		// Branches 1 to 6 call their host directly, so the host handed to the matching constructor
		// has to be non-null.
		switch (from) {
		case 1:
			// Routes 1 to 3 send identical arguments in identical order to different receivers.
			communitySquareFragement.copyUserComment(childPosition, groupPosition, nikename, userName, userId,
					twoid, communityID,mCommentContent,isMe);
			break;
		case 2:
			communityFriendsFragement.copyUserComment(childPosition, groupPosition, nikename, userName, userId,
					twoid, communityID,mCommentContent,isMe);
			break;
		case 3:
			communityHomepPageFragement.copyUserComment(childPosition, groupPosition, nikename, userName, userId,
					twoid, communityID,mCommentContent,isMe);
			break;
		case 4:
			// Route 4 inserts communityCommentId before the comment text.
			commentActivity.copyUserComment(childPosition, groupPosition, nikename, userName, userId,
					twoid, communityID, communityCommentId,mCommentContent,isMe);
			break;
		case 5:
			// Routes 5 and 6 send six values: group position, user name, user id, comment id, text
			// and isMe.
			communityCommentFragement.copyUserComment( groupPosition,  userName,  userId,  communityCommentId,mCommentContent,isMe);
			break;
		case 6:
			allCommentFragement.copyUserComment( groupPosition,  userName,  userId,  communityCommentId,mCommentContent,isMe);
			break;
		case 8:
			// The literal 3 is passed as the fourth argument; a null host makes the tap a no-op.
			if(allTopicFragment!=null)allTopicFragment.copyUserComment( topicId,  nikename,  userId,  3,  groupPosition);
			break;
		case 9:
			// Only a TopicContentActivity context with a non-null list gets through; a span built
			// with any other Context ignores taps.
			if(context!=null && context instanceof TopicContentActivity && list!=null){
		    	TopicContentActivity newsContentActivity=(TopicContentActivity)context;
		    	// getmArticleCommentBar is called at tap time, so the activity's current bar is
		    	// passed rather than one captured earlier.
		    	newsContentActivity.copyUserComment(topicId, newsContentActivity.getmArticleCommentBar(), nikename, userId, 3, groupPosition,list,modelItem);
	    	}
			break;
		}
	}

}
