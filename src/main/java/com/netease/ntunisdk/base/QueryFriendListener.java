/*
 * Results of friend queries and requests: success flags, id strings for invite lists, AccountInfo
 * lists for friends, inviters and invitees, and the player's own AccountInfo.
 */
package com.netease.ntunisdk.base;

import java.util.List;

public interface QueryFriendListener {
    void onApplyFriendFinished(boolean success);
    void onInviteFriendListFinished(List<String> list);
    void onInviterListFinished(List<AccountInfo> list);
    void onIsDarenUpdated(boolean isDaren);
    void onQueryAvailablesInviteesFinished(List<AccountInfo> list);
    void onQueryFriendListFinished(List<AccountInfo> list);
    void onQueryFriendListInGameFinished(List<AccountInfo> list);
    void onQueryMyAccountFinished(AccountInfo info);
}
