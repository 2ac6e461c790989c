/*
 * Immutable result of one follower lookup for a stream, stamped with the construction time in
 * epoch milliseconds. The first constructor records a successful list and total. The second
 * records a failure, leaving followers null, total -1 and requestError true, so requestError must
 * be checked before reading followers.
 */
package com.sec.lvb.internal.impl.twitch;

import java.util.List;

public class FollowerInfo
  {
  public final Follower.Type type;
  public final long time;
  public final String stream;
  public final List<Follower> followers;
  public final int total;
  public final boolean requestError;
  public final String requestErrorDescription;

  public FollowerInfo(Follower.Type type, String stream, List<Follower> followers, int total)
    {
    this.type = type;
    this.followers = followers;
    this.total = total;
    this.time = System.currentTimeMillis();
    this.stream = stream;
    this.requestError = false;
    this.requestErrorDescription = null;
    }

  public FollowerInfo(Follower.Type type, String stream, String requestErrorDescription)
    {
    this.type = type;
    this.followers = null;
    this.total = -1;
    this.time = System.currentTimeMillis();
    this.stream = stream;
    this.requestError = true;
    this.requestErrorDescription = requestErrorDescription;
    }

  @Override
  public String toString()
    {
    return total + " " + followers;
    }
  }
