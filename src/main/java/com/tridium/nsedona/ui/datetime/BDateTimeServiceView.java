/*
 * Shows a Sedona date/time service component as a "Current" column read from the component and a
 * "Desired" column the user edits, then writes the desired values back on save. doLoadValue builds
 * the widgets and seeds the desired time and zone from the component's nanos, utcOffset and tz
 * properties. Zone edits go through the hidden onTimeZoneModified action to doOnTimeZoneModified,
 * which re-expresses the desired time in the new zone and refreshes the offset text. updateCurrent
 * refills the current column on load, after save and on every component event, and doSaveValue
 * writes utcOffset, tz and osUtcOffset before invoking setSysClock.
 */
package com.tridium.nsedona.ui.datetime;

import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.ui.theme.Theme;

import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.sedona.sys.BSedonaBoolean;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BLong;
import javax.baja.sys.BMonth;
import javax.baja.sys.BObject;
import javax.baja.sys.BWeekday;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.timezone.TimeZoneDatabase;
import javax.baja.timezone.TimeZoneException;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BLabel;
import javax.baja.ui.BRadioButton;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.ToggleCommandGroup;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.wizard.BWizardHeader;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.view.BWbComponentView;
import javax.baja.workbench.view.BWbView;

/**
 * Workbench editor view for the BDateTimeService.
 *
 */
public class BDateTimeServiceView
  extends BWbComponentView
{

  /**
   * Hidden action linked to the time zone editor's pluginModified event; by the framework's action
   * convention invoking it runs doOnTimeZoneModified.
   */
  public static final Action onTimeZoneModified = newAction(Flags.HIDDEN, null);

  public Type getType() { return TYPE; }

  public static final Type TYPE =
    Sys.loadType(BDateTimeServiceView.class);

  /**
   * Goes through invoke rather than calling doOnTimeZoneModified directly, so the work runs as the
   * action.
   */
  public void onTimeZoneModified()
  {
    invoke(onTimeZoneModified, null, null);
  }

  protected void doLoadValue(BObject baseline, Context cx) throws Exception
  {
    BSedonaComponent val = (BSedonaComponent)baseline;
    // nanos counts nanoseconds from TimeUtil.epochMillis, so dividing by 1,000,000 gives
    // milliseconds after that epoch; 5,000,000,000 ns becomes 5000 ms.
    long nanos = val.getLong(val.getProperty("nanos"));
    int utcOffset = val.getInt(val.getProperty("utcOffset"));
    boolean osUtcOffset = ((BSedonaBoolean)val.get("osUtcOffset")).getBoolean();

    // try and construct the current sedona time in its configured time zone
    BAbsTime deviceTime = null;
    try
    {
      BTimeZone tz = TimeZoneDatabase.getTimeZone(val.getString(val.getProperty("tz")));
      // The configured zone is used only when its offset at the device's time matches the device's
      // utcOffset; otherwise the time is shown in the default zone rather than with a mismatched offset.
      BAbsTime t = tz == null ? null : BAbsTime.make(nanos/1000000L + TimeUtil.epochMillis, tz);
      // getTimeZoneOffset is in milliseconds while utcOffset is in seconds; a zone at -5 hr gives
      // -18,000,000 ms, which becomes -18000 and matches a utcOffset of -18000.
      if (t != null && t.getTimeZoneOffset()/1000 == utcOffset)
        deviceTime = t;
    }
    catch (TimeZoneException e) {}
    if (deviceTime == null)
      deviceTime = BAbsTime.make(nanos/1000000L + TimeUtil.epochMillis);

    curTime   = new BTextField("", 24, false);
    // Picks an editor suited to a BAbsTime; any edit marks the view modified so Save is enabled.
    desiredTime = BWbFieldEditor.makeFor(deviceTime, cx);
    linkTo(desiredTime, BWbFieldEditor.pluginModified, BWbView.setModified);

    curTimeZone   = new BTextField("", 24, false);
    desiredTimeZone = new BRwTimeZoneFE();
    // Unlike the time editor, zone edits route to the action so the desired time and offset text
    // follow the new zone.
    linkTo(desiredTimeZone, BWbFieldEditor.pluginModified, onTimeZoneModified);

    curOffset   = new BTextField("", 6, false);
    // Display-only; filled by doOnTimeZoneModified and never read on save.
    desiredOffset = new BTextField("", 6, false);
    curMode = new BTextField("", 24, false);
    modeOs     = new ToggleCommand(this, "Use System Offset");
    modeConfig = new ToggleCommand(this, "Use Configured Offset");
    // The group keeps the two mode buttons exclusive, and choosing either one marks the view
    // modified.
    desiredMode = new ToggleCommandGroup() {
      public final void selected(ToggleCommand cmd) { BDateTimeServiceView.this.setModified(); }
    };
    desiredMode.add(modeOs);
    desiredMode.add(modeConfig);

    BGridPane modeButtons = new BGridPane();
    modeButtons.add(null, new BRadioButton(modeOs));
    modeButtons.add(null, new BRadioButton(modeConfig));

    desiredTime.loadValue(deviceTime, cx);
    desiredTimeZone.loadValue(deviceTime.getTimeZone(), cx);
    // In system-offset mode the zone cannot be edited, matching doSaveValue, which then leaves
    // utcOffset and tz alone.
    desiredTimeZone.setReadonly(osUtcOffset);
    if (osUtcOffset) modeOs.setSelected(true);
    else modeConfig.setSelected(true);

    // Must run after both desired editors are loaded, because it reads the zone and time back out
    // of them.
    doOnTimeZoneModified();
    updateCurrent();

    // Three columns of label, current and desired; cells fill left to right, so each row is added
    // as three widgets.
    BGridPane g = new BGridPane();
    g.setColumnCount(3);
    g.setValign(BValign.top);
    g.setHalign(BHalign.left);
    g.setColumnGap(10);
    g.setRowGap(10);
    g.add(null, new BLabel(""));
    g.add(null, new BLabel("Current", bold));
    g.add(null, new BLabel("Desired", bold));
    g.add(null, new BLabel("Current Time", bold));
    g.add(null, curTime);
    g.add(null, desiredTime);
    g.add(null, new BLabel("Time Zone", bold));
    g.add(null, curTimeZone);
    g.add(null, desiredTimeZone);
    g.add(null, new BLabel("UTC Offset", bold));
    g.add(null, curOffset);
    g.add(null, desiredOffset);
    g.add(null, new BLabel("UTC Offset Mode", bold));
    g.add(null, curMode);
    g.add(null, modeButtons);
    // Two blank labels push the workstation-time button into the desired column.
    g.add(null, new BLabel(""));
    g.add(null, new BLabel(""));
    g.add(null, new BButton(new WbTime(this)));

    BImage img = BImage.make("module://icons/x32/clock.png");
    BWizardHeader header = new BWizardHeader(img, "DateTimeService", "Manage system clock for device");

    BEdgePane cp = new BEdgePane();
    cp.setTop(header);
    cp.setCenter(new BBorderPane(g));

    BGridPane buttonBar = new BGridPane();
    buttonBar.setColumnAlign(BHalign.fill);
    buttonBar.setUniformColumnWidth(true);
    buttonBar.add(null, new BButton(getWbShell().getRefreshCommand()));
    buttonBar.add(null, new BButton(getWbShell().getSaveCommand()));

    BEdgePane content = new BEdgePane();
    content.setCenter(new BBorderPane(cp, BBorder.inset, BInsets.make(0)));
    content.setBottom(new BBorderPane(buttonBar, 5, 5, 0, 5));
    setContent(content);
  }

  protected BObject doSaveValue(BObject baseline, Context cx) throws CannotSaveException, Exception
  {
    // validate time
    BAbsTime desiredTime = (BAbsTime)this.desiredTime.saveValue(cx);
    // Reverses the load conversion: a time 2000 ms after the epoch becomes 2,000,000,000 ns, and
    // anything earlier goes negative and is refused.
    long nanos = (desiredTime.getMillis() - TimeUtil.epochMillis) * 1000000L;
    if (nanos < 0)
      throw new CannotSaveException("Desired time is before the Sedona epoch: " + TimeUtil.epoch);
    BSedonaComponent val = (BSedonaComponent)baseline;
    boolean osUtcOffset = ((BSedonaBoolean)val.get("osUtcOffset")).getBoolean();

    // Uses the mode stored in the component before this save, not the newly chosen one, to decide
    // whether the offset and zone are written.
    if (!osUtcOffset)
    {
      // get utcOffset from the desired time
      int utcOffset = desiredTime.getTimeZoneOffset()/1000;
      val.setInt(val.getProperty("utcOffset"), utcOffset);
      val.setString(val.getProperty("tz"), desiredTime.getTimeZone().getId());
    }

    // save desired mode
    boolean modeOs = this.modeOs.isSelected();
    val.set(val.getProperty("osUtcOffset"), BSedonaBoolean.make(modeOs));
    // save time zone
    desiredTimeZone.setReadonly(modeOs);
    // Switching from configured to system offset clears the stored zone id.
    if (!osUtcOffset && modeOs)
    {
      val.setString(val.getProperty("tz"), "");
    }
    // invoke set system clock
    val.invoke(val.getAction("setSysClock"), BLong.make(nanos));

    updateCurrent();
    return val;
  }

  public void doOnTimeZoneModified()
    throws Exception
  {
    BTimeZone tz = (BTimeZone)desiredTimeZone.saveValue();
    BAbsTime oldValue = (BAbsTime)desiredTime.saveValue();
    // Keeps the same instant and changes only the zone, so the displayed wall-clock time shifts
    // while the millis stay fixed.
    BAbsTime newValue = BAbsTime.make(oldValue.getMillis(), tz);
    desiredTime.loadValue(newValue);
    // Offset is taken at the desired instant, so daylight saving at that moment is reflected.
    int offset = newValue.getTimeZoneOffset()/1000;
    desiredOffset.setText(toOffsetStr(offset));
    setModified();
  }

  /**
   * Any event from the watched component refreshes the current column; the desired column is left
   * as edited.
   */
  public void handleComponentEvent(BComponentEvent e)
  {
    updateCurrent();
  }

  public void updateCurrent()
  {
    BSedonaComponent val = (BSedonaComponent)getCurrentValue();
    int utcOffset = val.getInt(val.getProperty("utcOffset"));
    boolean osUtcOffset = ((BSedonaBoolean)val.get(val.getProperty("osUtcOffset"))).getBoolean();
    curTime.setText(toTimeStr(val));
    String tzStr = val.getString(val.getProperty("tz"));
    // A missing zone id is shown as an empty field.
    if (tzStr == null) tzStr = "";
    curTimeZone.setText(tzStr);
    curOffset.setText(toOffsetStr(utcOffset));
    curMode.setText(osUtcOffset ? "Using System Offset" : "Using Configured Offset");
  }

  /**
   * offset is in seconds; whole hours print as hours, so 3600 gives "+1 hr", -18000 gives "-5 hr",
   * 0 gives "0 hr" and 19800 gives "+19800 sec". Negative values get their sign from the number
   * itself.
   */
  public static String toOffsetStr(int offset)
  {
    String plus = offset > 0 ? "+" : "";
    if (offset % 3600 == 0) return plus + (offset / 3600) + " hr";
    return plus + offset + " sec";
  }

  /**
   * Builds "day-Mon-year hh:mm:ss Wkd" from the component's broken-down fields; the day is not
   * zero-padded, while hour, minute and second are.
   */
  public static String toTimeStr(BSedonaComponent val)
  {
    try
    {
      int hour = val.getInt(val.getProperty("hour"));
      int min  = val.getInt(val.getProperty("minute"));
      int sec  = val.getInt(val.getProperty("second"));

      int year = val.getInt(val.getProperty("year"));
      int mon  = val.getInt(val.getProperty("month"));
      int day  = val.getInt(val.getProperty("day"));
      int wkday= val.getInt(val.getProperty("dayOfWeek"));

      StringBuffer s = new StringBuffer();
      s.append(day);
      s.append('-');
      // The component's month is 1-based and BMonth is 0-based, so month 3 maps to index 2; a
      // value BMonth rejects is printed as the raw number.
      try { s.append(BMonth.make(mon-1).getShortDisplayTag(null)); }
      catch (Exception e) { s.append(mon); }
      s.append('-');
      s.append(year);

      s.append(' ');
      if (hour < 10) s.append('0');
      s.append(hour);
      s.append(':');
      if (min < 10) s.append('0');
      s.append(min);
      s.append(':');
      if (sec < 10) s.append('0');
      s.append(sec);
      s.append(' ');
      // dayOfWeek is passed straight to BWeekday; if that fails the weekday is simply left off.
      try { s.append(BWeekday.make(wkday).getShortDisplayTag(null)); }
      catch (Exception e) {}
      return s.toString();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return "Error";
    }
  }

//////////////////////////////////////////////////////////////////
// Commands
//////////////////////////////////////////////////////////////////

  class WbTime extends Command
  {
    public WbTime(BWidget owner)
    {
      // Label and icon come from the cmd.wbtime lexicon entry of this view's module.
      super(owner, TYPE.getModule(), "cmd.wbtime");
    }

    /**
     * Handle command invocation by resetting the time value and setModified.
     * @return null
     */
    public CommandArtifact doInvoke()
      throws Exception
    {
      // Copies the workstation's clock into the desired time; in configured mode it also loads the
      // local zone and invokes the action so the offset text follows.
      desiredTime.loadValue(BAbsTime.now());
      if (modeConfig.isSelected())
      {
        desiredTimeZone.loadValue(BTimeZone.getLocal());
        onTimeZoneModified();
      }
      BDateTimeServiceView.this.setModified();
      return null;
    }
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  static BFont bold = Theme.widget().getBoldText();

  /**
   * The cur fields are read-only text filled by updateCurrent, while the desired editors hold the
   * edits read back in doSaveValue.
   */
  BTextField curTime;
  BWbFieldEditor desiredTime;

  BTextField curTimeZone;
  BWbFieldEditor desiredTimeZone;

  BTextField curOffset;
  BTextField desiredOffset;

  BTextField curMode;
  ToggleCommandGroup desiredMode;
  ToggleCommand modeOs;
  ToggleCommand modeConfig;

}
