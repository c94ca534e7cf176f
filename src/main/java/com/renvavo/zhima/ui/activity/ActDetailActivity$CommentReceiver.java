package com.renvavo.zhima.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvavo.zhima.util.StringUtils;

/**
 * Updates the article's comment count and the comment button label when a comment has been posted.
 */
public class ActDetailActivity$CommentReceiver
  extends BroadcastReceiver
{
  final ActDetailActivity activity;

  public ActDetailActivity$CommentReceiver(ActDetailActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (intent.getAction().equals("CommentSuccess"))
    {
      // If the broadcast has no "commentCount", the current count is kept.
      int commentCount = intent.getIntExtra("commentCount", this.activity.article.getCommentCount());
      String commentName = this.activity.article.getCommentName();
      // Falls back to "查看评论" when the article has no label of its own.
      if (commentName == null)
        commentName = "查看评论";
      this.activity.article.setCommentCount(commentCount);
      // Label is name plus formatted count, e.g. "查看评论(" + friendlyNumber(12) + ")".
      this.activity.commentButton.setText(commentName + "(" + StringUtils.friendlyNumber(Integer.valueOf(this.activity.article.getCommentCount())) + ")");
    }
  }
}
