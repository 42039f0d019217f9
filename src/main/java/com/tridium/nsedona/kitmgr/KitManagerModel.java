package com.tridium.nsedona.kitmgr;

import com.tridium.nsedona.env.KitDb;
import com.tridium.nsedona.env.KitDb.KitSummary;
import com.tridium.nsedona.env.SedonaEnv;
import com.tridium.nsedona.util.NSedonaUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Stack;

import javax.baja.util.Array;
import javax.baja.util.IFilter;

import sedona.Component;
import sedona.Depend;
import sedona.Kit;
import sedona.KitPart;
import sedona.Schema;
import sedona.offline.OfflineApp;
import sedona.platform.PlatformDbException;
import sedona.platform.PlatformManifest;
import sedona.sox.KitVersion;
import sedona.util.Version;

/** 
 * KitManagerModel wraps up KitManager for GUI
 * and command line tool usage.
 */
public class KitManagerModel
{ 

////////////////////////////////////////////////////////////////
// App/KitDb Analysis
////////////////////////////////////////////////////////////////

  /**
   * Load the platform manifest, the application and
   * the local kit database.
   */
  public void load()
    throws Exception
  {
    // Order matters: the manifest sets the native check flag that analyzeKitDb reads, and
    // analyzeKitDb reads the app's schema to find the installed kits.
    analyzePlatformManifest();
    analyzeApp();
    analyzeKitDb();
  }

  /**
   * Reset the model to it's original state.
   */
  public void reset()
  {
    // Only the desired selection is rolled back. The current version, the records and their
    // support errors stay as loaded.
    for (Iterator it = kits.keySet().iterator(); it.hasNext(); )
    {
      KitSet set = kitset(it.next().toString());
      set.desired = set.origDesired;
    }
  }

  /**
   * Analyze platform manifest and build nativeKit dependencies table.
   */
  private final void analyzePlatformManifest()
    throws Exception
  {
    // Native checks default to on and are turned off only when no manifest is available, so a
    // model without a platform accepts any kit that has natives.
    nativeDepends.clear();
    checkNativeDependencies = true;

    PlatformManifest manifest = platformManifest();
    if (manifest == null) 
    {
      checkNativeDependencies = false;
      return;
    }

    log("Analyzing platform manifest " + manifest.id);
    if (manifest == null) 
      throw new PlatformDbException("Could not load platform manifest for " + manifest.id);

    // Keyed by kit name, so if two native kit entries share a name, the later one replaces the
    // earlier.
    for (int i=0; i<manifest.nativeKits.length; i++)
      nativeDepends.put(manifest.nativeKits[i].name(), manifest.nativeKits[i]);
  }

  /**
   * Find all the kits required by the application.
   */
  private final void analyzeApp()
  {
    log("Analyzing app");

    // find kits from components, walk tree to use Stack instead of recursion
    appRequired.clear();
    appChecksums.clear();
    // An explicit stack avoids deep recursion on large component trees. Visiting order does not
    // matter because results go into a set.
    Stack stack = new Stack();
    stack.push(app);
    while (!stack.isEmpty())
    {
      Component c = (Component)stack.pop();
      Kit kit = c.type.kit;
      appRequired.add(kit.name);
      Component[] kids = c.getChildren();
      for (int i=0; i<kids.length; i++) stack.push(kids[i]);
    }

    // add in kit dependencies
    Kit[] kits = app.schema.kits;
    // Only one level of dependencies is added. A dependency of a dependency is included only if
    // that kit's own manifest lists it here.
    for (int i=0; i<kits.length; ++i)
    {
      // pull in depends for app kit
      if (appRequired.contains(kits[i].name))
      {
        for (int j=0; j<kits[i].manifest.depends.length; ++j) 
          appRequired.add(kits[i].manifest.depends[j].name());
      }
    }

    // build map of app name to checksum
    appChecksums.clear();
    // This covers every kit in the schema, not just the required ones.
    for (int i=0; i<kits.length; ++i)
      appChecksums.put(kits[i].name, kits[i].manifest.part());    
  }
  
  /**
   * Analyze all the kits currently installed in the
   * local kit database on this machine.
   */
  private final void analyzeKitDb()
    throws Exception
  {
    log("Analyzing kit database");
    kits.clear();
    // The sort cache is dropped so that getSortedKits rebuilds it from the new kit sets.
    sortedKits = null;

    String[] names = kitDb.kits();
    for (int i=0; i<names.length; ++i)
    {
      // Progress runs from 0 to 100; for example, with 4 kits the second reports 50.0.
      log("Analyzing " + names[i], (i+1.0)/names.length*100);

      // get the set of available versions for this kit name
      HashMap vers = new HashMap();
      KitSummary[] summaries = kitDb.list(names[i]);
      for (int j=0; j<summaries.length; ++j)
      {
        // get the kit record for this kit
        KitSummary s = summaries[j];
        KitRec rec = new KitRec(s, kitDb);

        // if platform has native handlers, check if this kit has native
        // code and supports the native handlers kit installed on platform
        if (checkNativeDependencies && rec.hasNatives())
        {
          // The native entry must match both version and checksum. A kit with natives that has no
          // entry is marked unsupported.
          Depend d = (Depend)nativeDepends.get(rec.kitName());
          if (d == null) 
            rec.markUnsupported("Platform does not implement natives for this kit");
          else if (!d.match(s.version(), s.checksum()))
            rec.markUnsupported("Does not meet nativeKit dependency: " + d);
        }

        // only place if this version is newer than any existing
        // one (based on build time when multiple checksums)
        KitRec existing = (KitRec)vers.get(s.version());
        // For duplicate versions with different checksums, only the newest build is kept. On equal
        // build times the first one seen wins.
        if (existing == null || existing.kitSummary.buildTime() < s.buildTime())
          vers.put(s.version(), rec);
      }

      // map versions to records
      KitRec[] recs = (KitRec[])vers.values().toArray(new KitRec[vers.size()]);
      
      // map kit name to the kit set
      kits.put(names[i], new KitSet(names[i], recs));
    }

    // resolve all the dependencies
    for (Iterator iter = kits.values().iterator(); iter.hasNext(); )
      resolve((KitSet)iter.next());

    // initialize the current installed versions
    KitVersion[] cur = getCurrentKits();
    // Installed kits that have no set in the kit database are skipped and never get a current
    // version.
    for (int i=0; i<cur.length; ++i)
    {
      KitVersion v = cur[i];
      KitSet set = (KitSet)kits.get(v.name);
      if (set != null)
      {
        set.current = v;
        // Prefer the installed version. If it is missing or unsupported, fall back to the newest
        // supported version, which may also be null.
        set.desired = set.getRec(v.version);
        if (set.desired != null && !set.desired.isSupported()) set.desired = null;
        if (set.desired == null) set.desired = set.getLatestSupported();
        // Snapshot used by reset().
        set.origDesired = set.desired;
      }
    }
  }

  /**
   * Resolve the unmet dependencies for the given kit set.
   */
  private final void resolve(KitSet set)
  {
    // short circuit for already resolved
    if (set.resolved) return;

    // walk each kit version in the set
    KitRec[] arr = set.kits;
    // The resolved flag is set only after the loop, so a dependency cycle would recurse again
    // instead of short-circuiting.
    for (int i=0; i<arr.length; ++i)
    {
      KitRec rec = arr[i];
      
      // if we have a depend on a kit that itself
      // has unmet dependencies then this kit is not
      // supported since it ultimately has unmetness
      Depend[] depends = rec.depends();
      for (int j=0; j<depends.length; ++j)
      {
        Depend d = depends[j];
        KitSet dset = (KitSet)kits.get(d.name());
        if (dset == null)
        {
          rec.markUnsupported("Depends on kit not in local kit database: " + d.name());
        }
        else
        {
          // Resolve the dependency first, so its records are already marked before we test for
          // supported versions.
          resolve(dset);
          
          boolean met = false;
          KitRec[] available = dset.getSupportedKits();
          for (int k=0; k<available.length; ++k)
          {
            // A dependency is met by any supported version of the target whose version and
            // checksum match, not only by the desired one.
            if (d.match(available[k].kitSummary.version(), 
                        available[k].kitSummary.checksum()))
            {
              met = true;
              break;
            }
          }
          // Each unmet dependency adds its own error, so one record can collect several errors.
          if (!met) rec.markUnsupported("Depends on unsupported kit: " + d);
        }
      }
    }

    set.resolved = true;
  }

////////////////////////////////////////////////////////////////
// Query
////////////////////////////////////////////////////////////////

  /**
   * Get the number of kits which the model is managing.
   */
  public int size() { return kits.size(); }

  /**
   * Get the installedversion for the named kit or null if 
   * kit is not currently installed.
   */ 
  public Version getInstalledVersion(String name)
  {
    // kitset() creates an empty set for unknown names, so none of these queries return null sets.
    // An unknown name is added to the model as a side effect.
    KitSet set = kitset(name);
    return set.current == null ? null : set.current.version;
  }

  /**
   * Get the installed checksum for the named kit or -1 if 
   * kit is not currently installed.
   */ 
  public int getInstalledChecksum(String name)
  {
    KitSet set = kitset(name);
    return set.current == null ? -1 : set.current.checksum;
  }

  /**
   * Get the lastest version available in the local kit database,
   * or null if there is none.
   */
  public Version getLatestVersion(String name)
  {
    KitRec r = kitset(name).getLatest();
    return r == null ? null : r.kitSummary.version();
  }

  /**
   * Get the desired version for the named kit, or null
   * if no version is selected.
   */
  public Version getDesiredVersion(String name)
  {
    KitSet set = kitset(name);
    return set.desired == null ? null : set.desired.kitSummary.version();
  }

  /**
   * Get the desired checksum for the named kit, or -1
   * if no version is selected.
   */
  public int getDesiredChecksum(String name)
  {
    KitSet set = kitset(name);
    return set.desired == null ? -1 : set.desired.kitSummary.checksum();
  }

  /**
   * Set the desired version for the named kit.
   */
  public void setDesiredVersion(String name, Version desired)
  {
    KitSet set = kitset(name);
    // Unknown versions set desired to null, which deselects the kit.
    set.desired = set.getRec(desired);
  }

  /**
   * Get the list of available versions for the named kit.
   */
  public KitVersion[] getAvailableVersions(String name)
  {
    KitSet set = kitset(name);
    KitVersion[] versions = new KitVersion[set.kits.length];
    for (int i=0; i<set.kits.length; ++i)
    {
      KitSummary v = set.kits[i].kitSummary;
      versions[i] = new KitVersion(v.name(), v.checksum(), v.version());
    }
    return versions;
  }

  /**
   * Get the list of unmet dependencies for the given kit.
   * Return an empty array if all the dependencies are met.
   */
  public Depend[] getUnmetDependencies(String name)
  {
    // The Array is built for Depend, so trim() returns a typed Depend[].
    Array acc = new Array(Depend.class);
    KitSet set = kitset(name);

    // bail if no desired version for this kit
    if (set.desired == null)
      return (Depend[])acc.trim();

    // walk each of my depends and see if the desired version
    // of the set of that name matches the depend
    for (int i=0; i<set.desired.depends().length; ++i)
    {
      Depend d = set.desired.depends()[i];
      KitSet dset = kitset(d.name());
      // dset is never null here because kitset() always creates a set. Only a missing desired
      // version takes this path.
      if (dset == null || dset.desired == null) { acc.add(d); continue; }
      // Only the version is matched here, unlike resolve(), which also checks the checksum.
      if (!d.match(dset.desired.kitSummary.version())) { acc.add(d); continue; }
    }

    // sort the list with "sys" as first and then based on natural order,
    // then trim and return the array
    return (Depend[])acc.sort(new Comparator() {
      public final int compare(Object o1, Object o2) {
        Depend a = (Depend)o1;
        Depend b = (Depend)o2;
        // The comparator puts "sys" first. If both sides are "sys" it returns -1.
        if (a.name().equals("sys")) return -1;
        if (b.name().equals("sys")) return 1;
        return a.name().compareTo(b.name());
      }}).trim();
  }

  /**
   * Answer if the KitRecord has any supported (matching 
   * platform version) versions available in the local kit db.
   */
  public boolean isKitSupported(String name)
  {
    return kitset(name).hasSupported();
  }

  /**
   * Answer if the named kit is required by the app.
   */
  public boolean isKitRequiredByApp(String name)
  {
    return appRequired.contains(name);
  }

  /**
   * Get the kits sorted by a list quality:
   *   1) Kits installed and supported
   *   2) Kits installed but not supported
   *   3) Kits not installed and supported
   *   4) Kits not installed and not supported
   * then go based on alphabetical order of name
   */
  public final String[] getSortedKits()
  {
    // The cached order stays valid until analyzeKitDb, or kitset adding an unknown kit, clears it.
    // Changing the desired version does not affect the order.
    if (sortedKits != null)
      return sortedKits;

    // get all the keys and sort by name
    sortedKits = (String[])kits.keySet().toArray(new String[kits.size()]);
    // Three sorts are run in sequence. Arrays.sort on objects is stable, so each later sort keeps
    // the earlier order among its ties, and the last sort has the highest priority.
    Arrays.sort(sortedKits, new Comparator() {
      public final int compare(Object k1, Object k2)
      {
        if (k1.equals("sys")) return -1;
        if (k2.equals("sys")) return 1;
        return ((String)k1).compareTo((String)k2);
      }});

    // current vs not current
    Arrays.sort(sortedKits, new Comparator() {
      public final int compare(Object k1, Object k2)
      {
        boolean curK1 = ((KitSet)kits.get(k1)).current != null;
        boolean curK2 = ((KitSet)kits.get(k2)).current != null;
        if  (curK1 &&  !curK2) return -1;
        if  (!curK1 && curK2)  return 1;
        return 0;
      }});

    // supported vs not supported
    Arrays.sort(sortedKits, new Comparator() {
      public final int compare(Object k1, Object k2)
      {
        boolean k1Supported = ((KitSet)kits.get(k1)).hasSupported();
        boolean k1Current = ((KitSet)kits.get(k1)).current != null;
        boolean k2Supported = ((KitSet)kits.get(k2)).hasSupported();
        boolean k2Current = ((KitSet)kits.get(k2)).current != null;
        // A supported kit ranks ahead of an unsupported one only when the other is not installed.
        // When the other is installed the result is 0, so installed-first from the previous sort
        // is kept.
        if (k1Supported && !k2Supported) return (k2Current ? 1 : 0)-1;
        if (!k1Supported && k2Supported) return 1-(k1Current ? 1 : 0);
        return 0;
      }});

    return sortedKits;
  }

  /**
   * Verify the app/kit combinations.
   */
  public ManagerVerifier.VerifyItem[] verify()
  {
    return ManagerVerifier.verify(this);
  }

////////////////////////////////////////////////////////////////
// Commit
////////////////////////////////////////////////////////////////

  /**
   * Get the KitSummary list of the kits which
   * have a desired version selected.
   */
  public KitSummary[] commit()
  {
    // build a summary list of kits which are selected
    Array summaries = new Array(KitSummary.class);
    // LinkedHashMap keeps insertion order, so the summaries follow the kit database order, plus
    // any names that kitset() added later.
    Iterator it = kits.keySet().iterator();
    while (it.hasNext())
    {
      String name = (String)it.next();
      KitSet set = kitset(name);
      if (set.desired != null) summaries.add(set.desired.kitSummary);
    }

    // return trimmed array
    return (KitSummary[])summaries.trim();
  }

  /**
   * Get a Schema instance loaded from the kits returned
   * by commit(), or null if it cannot be loaded.
   */
  public Schema commitSchema()
  {
   KitSummary[] summaries = commit();
   KitPart[] parts = new KitPart[summaries.length];
   for (int i=0; i<summaries.length; i++)
    parts[i] = summaries[i].getKitPart();
   try 
   { 
     // Any load failure becomes null, so callers cannot tell why loading failed.
     return Schema.load(parts); 
   }
   catch(Exception e)
   { 
     return null; 
   }
  }

////////////////////////////////////////////////////////////////
// Helpers
////////////////////////////////////////////////////////////////

  /**
   * Initialize the desired dependencies for a given
   * kit set which has a desired version selected.
   */ 
  protected void autoselect(KitSet set)
  {
    // we must have a desired version selected
    if (set.desired == null) throw new IllegalStateException();

    // walk thru the depends of the desired version,
    // and make sure each kit set has a desired version
    Depend[] ds = set.desired.depends();
    // Only dependencies with no desired version are touched. setDesired only checks the name, so
    // no version gets selected here.
    for (int i=0; i<ds.length; ++i)
      if (getDesiredVersion(ds[i].name()) == null)
        kitset(ds[i].name()).setDesired(ds[i]);
  }

	public final KitSet kitset(String kitName)
	{
	  KitSet set = (KitSet)kits.get(kitName);
	  // Unknown names get an empty set that is stored in kits. This changes size() and the output
	  // of commit and sorting, so the sort cache is dropped.
	  if (set == null) { kits.put(kitName, set = new KitSet(kitName, new KitRec[0])); sortedKits = null; }
	  return set;
	}

  // Log methods are no op by default
  protected void log(String msg) {}
  protected void log(String msg, double percent) {}
  
  // get the platform manifest
  protected PlatformManifest platformManifest() throws Exception { return null; }

  // get the current kits
  protected KitVersion[] getCurrentKits()
    throws Exception
  {
    // analyze the kits directory to derive the current
    // installed kits to figure out the highest version number
    // from the list of available installed versions
      
    if (currentKits == null)
    {
      // Computed once and cached, so a later load() reuses the first result.
      currentKits = new KitVersion[app.schema.kits.length];
      
      for(int i=0; i<currentKits.length; ++i)
      {
        Kit kit = app.schema.kits[i];
        
        // get the list of all the installed kits for this kit name
        KitSummary[] installed = kitDb.list(kit.name);

        // go through the list trying to locate the appropriate version
        Version max = new Version("0");
        for(int j=0; j<installed.length; ++j)
        {
          KitSummary ks = installed[j];
          
          // keep the highest version whose checksum matches
          // the checksum of the app's kit
          long installedCheckSum = ks.checksum();
          long kitCheckSum = kit.checksum;
          // Only checksum-equal builds count; among them the highest version wins.
          if (installedCheckSum == kitCheckSum && ks.version().compareTo(max) > 0)
            max = installed[j].version();
        }

        // use the highest matching version as the current version
        currentKits[i] = new KitVersion(kit.name, kit.checksum, max);
      }
    }

    return currentKits;
  }
  
////////////////////////////////////////////////////////////////
// KitSet
////////////////////////////////////////////////////////////////

  /**
   * KitSet organizes all the versions available for a given kit.
   */
  public static class KitSet
  {
    public KitVersion current;  // installed kit in app's kits/ directory
    public final String kitName;        // same as kits key
    /**
     * Sorted by KitRec.compareTo when constructed: newest version first, then newest build. Index
     * 0 is the latest.
     */
    public final KitRec[] kits;         // one for each seen version in local kit db sorted descending
    public KitRec desired;      // version selected for commit

    KitRec origDesired; // used by reset()
    boolean resolved;

    /**
     * Get the KitRec for the given version or null
     * if no kits of this version are available.
     */
    public KitRec getRec(Version version)
    {
      for (int i=0; i<kits.length; ++i)
        if (kits[i].kitSummary.version().equals(version))
          return kits[i];
      return null;
    }

    /**
     * Get an array of the supported KitRecs (which
     * have no unmet dependencies).
     */
    public KitRec[] getSupportedKits()
    {
      // getSupportedKits keeps the descending order, so its first element is the newest supported
      // version.
      Array acc = new Array(kits);
      return (KitRec[])acc.filter(new IFilter() {
        public final boolean accept(Object kit) { return ((KitRec)kit).isSupported(); }
      }).trim();
    }

    /**
     * Answer if the KitRecord has any supported (matching 
     * platform version) versions available in the local kit db.
     */
    public boolean hasSupported()
    {
      for (int i=0; i<kits.length; ++i)
        if (kits[i].isSupported()) return true;
      return false;
    }

    /**
     * Get the latest kit (which is supported).
     */
    public KitRec getLatestSupported()
    {
      KitRec[] recs = getSupportedKits();
      return recs.length == 0 ? null : recs[0];
    }

    /**
     * Get the latest kit even if it is not supported.
     */
    public KitRec getLatest()
    {
      return kits.length == 0 ? null : kits[0];
    }
    
    // only checks that the depend names this kit
    public void setDesired(Depend d) 
    { 
      if (!d.name().equals(kitName))
        throw new IllegalStateException("depend kit: " + d.name() + " != " + kitName);
    }

    /**
     * Dump to stdout.
     */
    void dump()
    {
      System.out.println("Kit: " + kitName);
      if (current != null) System.out.println("  installed = " + current);
      if (desired != null) System.out.println("  desired = " + desired.kitSummary.version());
      for (int i=0; i<kits.length; ++i)
        System.out.println("  " + kits[i]);
    }

    private final void initFields() {
          current = null;  
    desired = null;  
      origDesired = null;  
      resolved = false;
    }
    
    public KitSet(String kitName, KitRec[] kits) {
      initFields();
      this.kitName = kitName;
      // The caller's array is sorted in place and kept as is, not copied.
      Arrays.sort(kits);
      this.kits = kits;
    }

  }

////////////////////////////////////////////////////////////////
// KitRec
////////////////////////////////////////////////////////////////
  
  /**
   * KitRec wraps up a single available kit in the local kit database.
   */
  public static class KitRec implements Comparable
  {
    
    public final KitSummary kitSummary;  // fully loaded proxy
   
    public boolean hasNatives() { return kitSummary.hasNatives(); }
    public Depend[] depends() { return kitSummary.depends(); }
     
    // Check depends to see if available
    private final void checkDepends() {
      Depend[] ds = depends();
      dependencies: for (int i=0; i<ds.length; ++i)
      {
        // if depend is not met, then this depend
        // is not supported on this platform
        try
        {
          // Any dependency lookup failure is treated like no match, so the dependency is recorded
          // as missing.
          KitSummary[] local = db.list(ds[i].name());
          for (int j=0; j<local.length; ++j)
            if (ds[i].match(local[j].version(), local[j].checksum()))
              continue dependencies;
        }
        catch (Exception e) {}
        markUnsupported("Missing dependency " + ds[i]);
      }
    }
    
    public String kitName() { return kitSummary.name(); }
    public void markUnsupported(String msg) { errors.add(msg); }
    public boolean isSupported() { return errors.isEmpty(); }
    public String[] errors() { return (String[])errors.trim(); }
    
    public int compareTo(Object o)
    {
      KitRec other = (KitRec)o;

      // sort by name then descending version then descending build time
      int r;
      if ((r = kitName().compareTo(other.kitName())) == 0)
      {
        if ((r = -kitSummary.version().compareTo(other.kitSummary.version())) == 0)
        {          
          // go by newest build time
          long buildTimeDiff = kitSummary.buildTime()-other.kitSummary.buildTime();
          // The sign is computed directly instead of casting the long difference to int, which
          // could overflow and flip the order.
          r = buildTimeDiff == 0 ? 0 : (buildTimeDiff < 0 ? 1 : -1);
        }
      }
      return r;
    }
    
    public String toString()
    {
      StringBuffer s = new StringBuffer();
      s.append(isSupported() ? '+' : '-').append(' ');
      s.append(kitSummary.fileName());
      s.append(hasNatives() ? " [native]" : " ");
      // Only the most recent error is shown.
      if (!isSupported()) s.append(errors.last());
      return s.toString();
    }

    private final KitDb db;
    private Array errors;

    private final void initFields()
  {
    errors = new Array(String.class);
  }
    
    public KitRec(KitSummary fullySpecd, KitDb db)
    {
      initFields();
      this.kitSummary = fullySpecd;
      this.db = db;
      // A licence failure marks the record unsupported but still runs the dependency check, so its
      // errors are added too.
      try { NSedonaUtil.checkLicense(fullySpecd.name()); }
      catch (Exception e) { markUnsupported("Not licensed: " + e.getMessage()); }
      checkDepends();
    }
}
////////////////////////////////////////////////////////////////
// CachingDb
////////////////////////////////////////////////////////////////

  /**
   * Caching wrapper around the kit db interface which
   * remembers the results of kits() and list().
   */
  private static class CachingDb extends KitDb
  {
    public String[] kits() 
    { 
      // A null result from the wrapped database is not cached and is asked for again next time.
      if (kits == null) kits = db.kits();
      return kits;
    }

    public KitSummary[] list(String kit) throws Exception 
    { 
      KitSummary[] list = 
        (KitSummary[])summaryMap.get(kit); 
      // A null list is not cached either. A thrown exception passes through without being cached.
      if (list == null) 
        summaryMap.put(kit, list = 
          (db.list(kit)));
      return list; 
    }

    /**
     * The model only reads from the database, so writing operations are refused.
     */
    public boolean extractKit(Depend depend, OutputStream out) throws Exception 
    {
      throw new UnsupportedOperationException("why are you extracting kits in the kit manager?");
    }
    
    public void installKit(String name, int checksum, Version version, InputStream kpkStream) throws Exception
    {
      throw new UnsupportedOperationException("why are you installing kits in the kit manager?");
    }
    
    private KitDb db;
    private String[] kits;
    private HashMap summaryMap;
    
    private final void initFields() {
      kits = null;  
    summaryMap = new HashMap(); 
    }
    
    public CachingDb(KitDb db)
    {
           
           
      super(db.env); 
      initFields();
      this.db = db; 
    }
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  protected final OfflineApp app;
  protected final SedonaEnv env;
  protected final KitDb kitDb;
  protected HashMap nativeDepends;
  protected HashMap appChecksums;
  protected HashSet appRequired;
  protected LinkedHashMap kits;  
	private boolean checkNativeDependencies;
  private KitVersion[] currentKits;            // one for each kit in schema.xml
  private String[] sortedKits;
  
  private final void initFields() {
    nativeDepends = new HashMap(3);  
    appChecksums = new HashMap(7);  
    appRequired = new HashSet(7); 
    kits = new LinkedHashMap(17); 
    checkNativeDependencies = false; 
    currentKits = null; 
    sortedKits = null;
  }
    
////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  /**
   * Construct a KitManagerModel.
   */
  public KitManagerModel(OfflineApp app, SedonaEnv env) 
  {
   
   
   
    initFields();
    this.app = app;
    this.env = env;
    // All analysis goes through the caching wrapper, so repeated list() calls during resolve and
    // getCurrentKits hit the database once per name.
    this.kitDb = new CachingDb(env.kitDb());
  }
}
