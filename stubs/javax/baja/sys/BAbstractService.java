// Stand-in for the host's javax.baja.sys.BAbstractService: a service component; start() runs it (started, then serviceStarted).
package javax.baja.sys;

public abstract class BAbstractService
  extends BComponent
{
  public abstract Type[] getServiceTypes();

  public void serviceStarted() throws Exception {}
  public void serviceStopped() throws Exception {}

  protected void enabled() {}
  protected void disabled() {}

  /** Stand-in for the host starting the service. */
  public void start() throws Exception { running = true; started(); serviceStarted(); }

  public void stop() throws Exception { running = false; serviceStopped(); stopped(); }

  public boolean isRunning() { return running; }
  public boolean isDisabled() { return disabled; }
  /** Stand-in for the service's enabled property: a change on a running service calls enabled() or disabled(). */
  public void setEnabled(boolean v)
  {
    if (disabled != v) return;
    disabled = !v;
    if (running) { if (v) enabled(); else disabled(); }
  }
  public boolean isOperational() { return running && fault == null; }

  public void configOk() { fault = null; }
  public void configFail(String cause) { fault = cause; }
  public void configFatal(String cause) { fault = cause; }
  /** Stand-in accessor: the last fault cause, null when ok. */
  public String getFaultCause() { return fault; }

  private boolean running;
  private boolean disabled;
  private String fault;
}
