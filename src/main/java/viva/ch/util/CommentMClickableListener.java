/*
 * Routes a tap on a comment to the screen that built it. Each constructor stores one host (a
 * fragment, an activity, or for route 9 only the Context) together with the comment's positions,
 * names and ids, and writes a fixed route number into from. onClick then switches on from and
 * calls that host's copyUserComment with the stored values, so the host does the real work. Hosts
 * take different argument lists, so each constructor fills only the fields its route reads and the
 * rest keep their defaults.
 */
package viva.ch.util;

import android.content.Context;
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

public class CommentMClickableListener implements View.OnClickListener {

	/**
	 * Only one of the host references below is set per instance, chosen by the constructor used;
	 * the others stay null.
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
	 * Defaults to 0, and routes 5, 6, 8 and 9 keep that value because their constructors never
	 * assign it.
	 */
	int childPosition = 0;
	/**
	 * Route selector read by onClick. Every constructor overwrites the -1 default, so after
	 * construction it holds 1 to 6, 8, 9 or 10.
	 */
	int from = -1;
	String mCommentContent;
	/**
	 * Boxed Boolean that stays null for routes 8 and 9, which never set it; onClick doesn't pass
	 * it on for those routes.
	 */
	Boolean isMe;
	private PersonalDynamicFragment personalDynamicFragment;

	/**
	 * Route 1: the host is a CommunitySquareFragement, and the click later reaches its
	 * nine-argument copyUserComment.
	 */
	public CommentMClickableListener(int childPosition, String topicId,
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
		// Assigned with the matching host above, since onClick pairs route and host: from = 1
		// always reads communitySquareFragement.
		from = 1;

	}

	/**
	 * Route 2: same parameters as route 1 with a CommunityFriendsFragement as host.
	 */
	public CommentMClickableListener(int childPosition, String topicId,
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
	 * Route 3: same parameters as route 1 with a CommunityHomepPageFragement as host.
	 */
	public CommentMClickableListener(int childPosition, String topicId,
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
	public CommentMClickableListener(String topicId,
			CommentActivity commentActivity, Context context,
			int childPosition, int groupPosition, String nikename,
			String userName, int userId, String twoid, String communityID,
			String communityCommentId, String mCommentContent, Boolean isMe) {
		// Unlike routes 1 to 3, childPosition comes after context here and mObjectType is not
		// taken, so mObjectType stays 0.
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
	public CommentMClickableListener(String topicId,
			CommunityCommentFragement communityCommentFragement,
			Context context, int groupPosition, String nikename,
			String userName, int userId, String communityCommentId,
			String mCommentContent, Boolean isMe) {
		// Route 5 takes no childPosition, twoid or communityID; they keep 0 and empty strings, and
		// case 5 never reads them.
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
	public CommentMClickableListener(String topicId,
			AllCommentFragement allCommentFragement,
			Context context, int groupPosition, String nikename,
			String userName, int userId, String communityCommentId,
			String mCommentContent, Boolean isMe) {
		// Same shape as route 5; only the host type differs.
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
	public CommentMClickableListener(String topicId,
			TopicArticleAllComment allTopicFragment, Context context,
			int groupPosition, String nikename, String userName, int userId,
			String communityCommentId) {
		// No comment text or isMe is given, so mCommentContent and isMe stay null; case 8 passes
		// neither.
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
	public CommentMClickableListener(String topicId,
			 Context context,
			int groupPosition, String nikename, int userId,
			String communityCommentId,
			List<CommentList> list,CommentListNewModel.CommentListNewModelItem modelItem) {
		// Route 9 stores no host object, and onClick gets it by casting context. The list
		// reference is kept as given, so changes made to that list before the tap are what the
		// activity receives.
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
	public CommentMClickableListener(int childPosition, String topicId,
			PersonalDynamicFragment personalDynamicFragment,
			Context context, int groupPosition, String nikename,
			String userName, int userId, String twoid, String communityID,
			String communityCommentId, int mObjectType,
			String mCommentContent, Boolean isMe) {
		// Route 10: same parameters as routes 1 to 3 with a PersonalDynamicFragment as host.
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
	 * These initializers run before any constructor body even though they appear after the
	 * constructors, so a field a constructor skips keeps this default. For example, route 9 leaves
	 * userName as "".
	 */
	String nikename = "";
	String userName = "";
	int userId = 0;
	String twoid = "";
	String communityID = "";
	String communityCommentId = "";
	/**
	 * Only route 9 sets list and modelItem; modelItem is passed on even when the caller gave null.
	 */
	private List<CommentList> list;
	private CommentListNewModel.CommentListNewModelItem modelItem=null;
	@Override
	public void onClick(View v) {
		// Cases 1 to 6 call their host without a null check, so the host given to the matching
		// constructor must not be null.
		switch (from) {
		case 1:
			// Routes 1 to 3 pass the same nine values in the same order; only the receiver
			// differs.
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
			// Route 4 adds communityCommentId between communityID and the comment text.
			commentActivity.copyUserComment(childPosition, groupPosition, nikename, userName, userId,
					twoid, communityID, communityCommentId,mCommentContent,isMe);
			break;
		case 5:
			// Routes 5 and 6 pass only group position, user name, user id, comment id, text and
			// isMe.
			communityCommentFragement.copyUserComment( groupPosition,  userName,  userId,  communityCommentId,mCommentContent,isMe);
			break;
		case 6:
			allCommentFragement.copyUserComment( groupPosition,  userName,  userId,  communityCommentId,mCommentContent,isMe);
			break;
		case 8:
			// Passes the literal 3 as the fourth argument; with a null host the tap does nothing.
			if(allTopicFragment!=null)allTopicFragment.copyUserComment( topicId,  nikename,  userId,  3,  groupPosition);
			break;
		case 9:
			// The tap does nothing unless context is a TopicContentActivity and list is set. For
			// example, a listener built with an application Context ignores the tap.
			if(context!=null && context instanceof TopicContentActivity && list!=null){
		    	TopicContentActivity newsContentActivity=(TopicContentActivity)context;
		    	// The comment bar is read from the activity at tap time rather than stored, so the
		    	// bar passed on is the activity's current one.
		    	newsContentActivity.copyUserComment(topicId, newsContentActivity.getmArticleCommentBar(), nikename, userId, 3, groupPosition,list,modelItem);
	    	}
			break;
		}
	}


}
