/*
 * Tracks one chat channel's moderation modes and keeps a bracketed summary of them in info, with
 * labels joined through StringUtil.append using a | separator. Every setter is synchronized and
 * compares the new value with the stored one. Only when they differ does it store the value,
 * rebuild info through updateInfo and return true. reset chains those setters to report whether
 * anything changed. getInfo is not synchronized and returns the most recently built string, which
 * starts empty.
 */
package com.sec.lvb.internal.impl.twitch;

public class ChannelState
  {
  /**
   * Slow-mode value meaning slow mode is on without a usable duration; updateInfo labels it the
   * same way as a delay over a day.
   */
  public static final int SLOWMODE_ON_INVALID = -2;
  
  private final String channel;
  private boolean subMode;
  private int slowMode;
  private boolean r9kMode;
  private boolean emoteOnly;
  private String hosting;
  private String lang;
  /**
   * Starts at -1, which updateInfo treats as off with no label. -2 shows as unknown, 0 as
   * followers-only with no minimum, and positive values are minutes.
   */
  private int followersOnly = -1;

  private String info = "";

  public ChannelState(String channel)
    {
    this.channel = channel;
    }

  public String getChannel()
    {
    return channel;
    }

  /**
   * Turns every mode off except lang, which is left as is. Each setter is written before the || so
   * short-circuiting never skips a reset; changed || setX(...) would stop at the first change.
   */
  public synchronized boolean reset()
    {
    boolean changed = setSubMode(false);
    changed = setSlowMode(-1) || changed;
    changed = setHosting(null) || changed;
    changed = setR9kMode(false) || changed;
    changed = setEmoteOnly(false) || changed;
    changed = setFollowersOnly(-1) || changed;

    return changed;
    }

  public synchronized boolean setSubMode(boolean subMode)
    {
    final boolean changed;

    if (this.subMode != subMode)
      {
      this.subMode = subMode;
      updateInfo();
      changed = true;
      }
    else
      {
      changed = false;
      }
    return changed;
    }

  public synchronized boolean subMode()
    {
    return subMode;
    }

  public synchronized boolean setSlowMode(int slowMode)
    {
    final boolean changed;

    if (this.slowMode != slowMode)
      {
      this.slowMode = slowMode;
      updateInfo();
      changed = true;
      }
    else
      {
      changed = false;
      }
    return changed;
    }

  public synchronized int slowMode()
    {
    return slowMode;
    }

  public synchronized boolean setR9kMode(boolean r9kMode)
    {
    final boolean changed;

    if (this.r9kMode != r9kMode)
      {
      this.r9kMode = r9kMode;
      updateInfo();
      changed = true;
      }
    else
      {
      changed = false;
      }
    return changed;
    }

  public synchronized boolean r9kMode()
    {
    return r9kMode;
    }

  public synchronized boolean setEmoteOnly(boolean emoteOnly)
    {
    final boolean changed;

    if (this.emoteOnly != emoteOnly)
      {
      this.emoteOnly = emoteOnly;
      updateInfo();
      changed = true;
      }
    else
      {
      changed = false;
      }
    return changed;
    }

  public synchronized boolean emoteOnly()
    {
    return emoteOnly;
    }

  public synchronized boolean setHosting(String hosting)
    {
    final boolean changed;

    // Null-aware comparison: null against null is no change, but null and an empty string count as
    // different even though updateInfo shows neither.
    if (this.hosting == null && hosting != null ||
	this.hosting != null && !this.hosting.equals(hosting))
      {
      this.hosting = hosting;
      updateInfo();
      changed = true;
      }
    else
      {
      changed = false;
      }
    return changed;
    }

  public synchronized String getHosting()
    {
    return hosting;
    }

  public synchronized boolean setLang(String lang)
    {
    final boolean changed;

    if (this.lang == null && lang != null ||
	this.lang != null && !this.lang.equals(lang))
      {
      this.lang = lang;
      updateInfo();
      changed = true;
      }
    else
      {
      changed = false;
      }
    return changed;
    }

  public synchronized boolean setFollowersOnly(int followersOnly)
    {
    final boolean changed;

    if (this.followersOnly != followersOnly)
      {
      this.followersOnly = followersOnly;
      updateInfo();
      changed = true;
      }
    else
      {
      changed = false;
      }
    return changed;
    }

  public String getInfo()
    {
    return info;
    }

  private void updateInfo()
    {
    // Slow mode is in seconds. 1 to 999 shows the raw number (30 gives Slow: 30). 1000 to 86400 is
    // turned into milliseconds for DateTime.duration (86400 becomes 86,400,000, well within int
    // range). 0 and -1 add nothing.
    String text = "";
    // 86400 seconds = one day
    if (slowMode == SLOWMODE_ON_INVALID || slowMode > 86400)
      {
      text += "Slow: >day";
      }
    else if (slowMode > 999)
      {
      text += "Slow: " + DateTime.duration(slowMode * 1000, 1, 0);
      }
    else if (slowMode > 0)
      {
      text += "Slow: " + slowMode;
      }

    if (subMode)
      {
      text = StringUtil.append(text, "|", "Sub");
      }

    if (followersOnly == -2)
      {
      text = StringUtil.append(text, "|", "Followers: ?");
      }
    else if (followersOnly > 0)
      {
      // Minutes are converted to milliseconds in long arithmetic, so 30 becomes 1,800,000.
      text = StringUtil.append(text, "|", "Followers: " + DateTime.duration(followersOnly * 60L * 1000L, 1, 1, DateTime.Formatting.COMPACT));
      }
    else if (followersOnly == 0)
      {
      text = StringUtil.append(text, "|", "Followers");
      }

    if (r9kMode)
      {
      text = StringUtil.append(text, "|", "r9k");
      }

    if (emoteOnly)
      {
      text = StringUtil.append(text, "|", "EmoteOnly");
      }

    if (hosting != null && !hosting.isEmpty())
      {
      text = StringUtil.append(text, "|", "Hosting: " + hosting);
      }

    if (lang != null && !lang.isEmpty())
      {
      text = StringUtil.append(text, "|", lang);
      }

    // Brackets are added only when some label was appended, so a channel with no active modes
    // yields an empty info string.
    if (!text.isEmpty())
      {
      text = "[" + text + "]";
      }

    info = text;
    }
  }
