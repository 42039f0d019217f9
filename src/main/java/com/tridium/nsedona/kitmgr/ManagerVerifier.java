package com.tridium.nsedona.kitmgr;

import com.tridium.nsedona.env.KitDb.KitSummary;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

import javax.baja.util.Array;

import sedona.Component;
import sedona.Depend;
import sedona.Kit;
import sedona.util.Version;

/**
 * ManagerVerifier is used to verify the app/kit selection managed
 * by the app manager.  It reports errors such as missing dependencies.
 */
public final class ManagerVerifier
{
  /**
   * VerifyItem is sorted so that sys comes first
   */
  public static class VerifyItem implements Comparable
  {
    public VerifyItem(String kit, String msg) { this.kit = kit; this.msg = msg; }
    public String toString() { return msg; }
    public int compareTo(Object obj)
    {
      VerifyItem x = this;
      VerifyItem y = (VerifyItem)obj;
      // Keeps sys first; sorting is by kit name only, so the order among messages for the same kit
      // is left to the sort.
      if (x.kit.equals(y.kit)) return 0;
      if (x.kit.equals("sys")) return -1;
      if (y.kit.equals("sys")) return 1;
      return x.kit.compareTo(y.kit);
    }
    public final String kit;   // name of kit
    public final String msg;   // user friendly message
  }
  
  public static final VerifyItem[] verify(KitManagerModel mgr)
  {
    return new ManagerVerifier(mgr).verify();
  }

  private ManagerVerifier(KitManagerModel mgr) 
  { 
    initFields();
    this.mgr = mgr; 
  }
  
  private final VerifyItem[] verify()
  {
    verifyCoreKits();
    verifyDepends();
    verifyApp();
    return (VerifyItem[])items.sort().trim();
  }

  /**
   * Verify the three core kits sys, inet, and sox.
   */
  private final void verifyCoreKits()
  {
    // Each core kit is reported once, on its own, even if other checks also report it.
    if (mgr.getDesiredVersion("sys") == null)
      items.add(new VerifyItem("sys", "Missing required kit: sys"));
    if (mgr.getDesiredVersion("inet") == null)
      items.add(new VerifyItem("inet", "Missing required kit: inet"));
    if (mgr.getDesiredVersion("sox") == null)
      items.add(new VerifyItem("sox", "Missing required kit: sox"));
  }

  /**
   * Verify that all the depends of the commited
   * kits are met by another commited kit.
   */
  private final void verifyDepends()
  {
    // get commited list
    KitSummary[] commited = mgr.commit();
    
    // check each one for unmet dependencies
    for (int i=0; i<commited.length; ++i)
    {
      KitSummary k = commited[i];
      // A missing dependency is reported under the name of the missing kit, not the kit that
      // requires it, so it sorts and groups with that kit.
      Depend[] unmet = mgr.getUnmetDependencies(k.name());
      for (int j=0; j<unmet.length; ++j)
      {
        items.add(new VerifyItem(unmet[j].name(),
          "Missing dependency: " + unmet[j] + " (required by " + k.fileName() + ')'));
      }
    }
  }

  /**
   * Verify that the committed kits satisfy the kits used by
   * the components in the app.
   */
  private final void verifyApp()
  {
    // find all the kits used by the components in the app
    // and add any that are not available
    HashSet appkits = new HashSet();
    // Same tree walk as analyzeApp, but here we collect the kits that have no desired version.
    Stack stack = new Stack();
    stack.push(mgr.app);
    while (!stack.isEmpty())
    {
      Component c = (Component)stack.pop();
      Kit kit = c.type.kit;
      Version desired = mgr.getDesiredVersion(kit.name);
      // The set holds Kit objects, so one kit is reported once only if it is the same Kit instance
      // each time.
      if (desired == null) appkits.add(c.type.kit);
      Component[] kids = c.getChildren();
      for (int i=0; i<kids.length; i++) stack.push(kids[i]);
    }

    // add an item for each missing app kit
    Iterator it = appkits.iterator();
    while (it.hasNext())
    {
      Kit kit = (Kit)it.next();
      items.add(new VerifyItem(kit.name, "Missing dependency: " + kit + " (required for app)"));
    }
  }

  private KitManagerModel mgr;
  private Array items;
  
  private final void initFields() {
    items = new Array(VerifyItem.class);
  }
}
