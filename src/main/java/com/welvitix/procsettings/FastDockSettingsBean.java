/*
 * Loads docking settings from a whitespace-separated key/value text file into string fields and
 * writes them back out in a fixed layout. The constructor stores the file and calls read(), which
 * turns each line's lowercased first token into a setter name and calls it through
 * setSimpleProperty. write() calls describe(), which gathers every public no-argument getter
 * returning String or SettingsValue into a map. It then prints the keylist entries in order
 * between start_FastDock and end_FastDock, after returnLigand and returnTarget lines. The mapfile
 * setting lives in both a String field and returnMap, which setMapfile keeps in step.
 */
package com.welvitix.procsettings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class holds the FastDock settings, read from and written to a settings file.
 * <p>
 * All settings values are treated as strings. They are read and written through
 * reflection on the getters and setters of this class.
 */
public class FastDockSettingsBean {

  /**
   * Target of the no-argument write(); set once by the constructor.
   */
  private File settingsFile;
  
  /**
   * The defaults below stay in force for any key the settings file does not mention. Every value,
   * numeric or boolean, is kept as text, and booleans are the words true or false.
   */
  private String calctype="dockcurrent";
  private String dockengine="gadock";
  private String score="PMF";
  private String paramfilename="pmf.prm";
  private String rigidligand="false";
  private String rigidactivesite="true"; 
  private String unitedatom="true";
  private String pairpotentialvwd="true";
  private String forcepairpotentialsymmetry="false";
  private String usegrids="true";
  private String gridspacing="0.3";
  private String popsize="50";        
  private String crossover="0.8";         
  private String elitism="7";              
  private String maxgen="3000";          
  private String mutation="0.3";      
  private String convdock="1.0";          
  private String numutparama="1000";      
  private String specifyactivesitebox="true";
  private String boxx="15";       
  private String boxy="15";       
  private String boxz="15";       
  private String maxiterlocalsrch="20";
  private String localsearch="0.06";      
  private String convlocalsrch="0.1";   
  private String maxposes="150";         
  private String precision="regular";    
  private String logging="true";         
  private String debuglogging="false";       
  private String logfilename="fastdock.log"; 
  private String mapfile="true";                   
  private String mapfilename="unnamed.Pose";    
  
  /**
   * With fixedseed left empty, write() omits its line, so a file written from defaults carries no
   * fixedseed key.
   */
  private String usefixedseed = "false";
  private String fixedseed     = "";
  
  // the keylist ensures that keys are written in the order specified here, instead of 
  // an arbitrary order returned by the hash key iterator.
  private List<String> keylist=null;
  /**
   * returnLigand and returnTarget are set in read() by name rather than by reflection, since they
   * have no setters. Their getters hand out these same objects, so a caller's replace() changes
   * what write() prints.
   */
  private SettingsValue returnLigand=new SettingsValue("true");
  private SettingsValue returnTarget=new SettingsValue("true");
  /**
   * Mirrors mapfile; write() prints the mapfile line from this wrapper, not from the String field.
   */
  private SettingsValue returnMap=new SettingsValue("true");
  
  private static Logger m_log = LogManager.getLogger(FastDockSettingsBean.class);
  
  /**
   * Reading happens before keylist is built, which does no harm because read() never consults
   * keylist. If the file cannot be opened, the IOException escapes and no bean is created.
   */
  public FastDockSettingsBean(File settingsFile) throws IOException{
    this.settingsFile=settingsFile;
    read(settingsFile);
    
    // Sets the order of the keys between start_FastDock and end_FastDock in write(). Each key listed
    // here needs a matching getter.
    keylist=new ArrayList<>();
    keylist.add("calctype");
    keylist.add("dockengine");
    keylist.add("score");
    keylist.add("paramfilename");
    keylist.add("rigidligand");
    keylist.add("rigidactivesite");
    keylist.add("unitedatom");
    keylist.add("pairpotentialvwd");
    keylist.add("forcepairpotentialsymmetry");
    keylist.add("usegrids");
    keylist.add("gridspacing");
    keylist.add("popsize");
    keylist.add("crossover");
    keylist.add("elitism");
    keylist.add("maxgen");
    keylist.add("mutation");
    keylist.add("convdock");
    keylist.add("numutparama");
    keylist.add("specifyactivesitebox");
    keylist.add("boxx");
    keylist.add("boxy");
    keylist.add("boxz");
    keylist.add("maxiterlocalsrch");
    keylist.add("localsearch");
    keylist.add("convlocalsrch");
    keylist.add("maxposes");
    keylist.add("precision");
    keylist.add("logging");
    keylist.add("debuglogging");
    keylist.add("logfilename");
    keylist.add("mapfile");
    keylist.add("mapfilename");
    keylist.add("usefixedseed");
    keylist.add("fixedseed");
  }
  
  /**
   * May be called again on another file to overlay it: keys that appear overwrite current values,
   * and keys that do not keep theirs. Only the first two tokens of a line matter; for example
   * "mapfilename my file.Pose" sets mapfilename to "my".
   */
  public void read(File settingsFile) throws  IOException{
    
    try(BufferedReader reader = new BufferedReader(new FileReader(settingsFile))){
      
      String line=null;
      while((line=reader.readLine())!=null){
        // StringUtils.split breaks on whitespace and drops empty tokens, so blank or all-space
        // lines give zero tokens and are skipped.
        String[] tokens =StringUtils.split(line);
        if(tokens.length<1) continue;
        
        // Because of the lowercasing, a setter is found only when its name is "set", one capital
        // letter, then lowercase letters, as in setMaxgen. For the line "MAXGEN 500" the key
        // becomes maxgen and setMaxgen("500") is called.
        String key=tokens[0].toLowerCase(); //first token on line is the key.
        
        // a key without a value is taken as "true".
        String value="true";
        if(tokens.length>1)
          value=tokens[1];

        // These two keys are matched before reflection because no setReturnligand or
        // setReturntarget exists. Their values are stored trimmed, and booleanValue() later treats
        // true or 1 as true.
        if (key.equalsIgnoreCase("returnLigand")) {
          returnLigand.replace(value); // true or false
          continue;
        }
        if (key.equalsIgnoreCase("returnTarget")) {
          returnTarget.replace(value);
          continue;
        }

        // Unknown keys end in NoSuchMethodException and are only logged, so reading carries on
        // with the next line. This includes the startSettings, start_FastDock, end_FastDock and
        // endSettings lines that write() itself produces.
        try {
          setSimpleProperty(key, value);
        } catch (IllegalArgumentException e) {
          m_log.error("caught an illegal argument exception for field " + key);
        } catch (IllegalAccessException e) {
          m_log.error("caught an illegal access exception for field " + key);
        } catch (InvocationTargetException e) {
          m_log.error("caught an invocation exception for key " + key);
        } catch (NoSuchMethodException e){
          m_log.error("no such method for property " + key);
        }
      }
    }
  }
  
  /**
   * Writes to the file passed to the constructor, replacing its contents.
   */
  public void write() {
    write(settingsFile);
  }

  public void write(File settingsFile) {
    PrintWriter printer = null;
    try {
      // FileWriter truncates the file; if it cannot be opened, the error is printed and nothing is
      // written.
      printer = new PrintWriter(new BufferedWriter(new FileWriter(settingsFile)));
    } catch (IOException e) {
      e.printStackTrace();
      return;
    }

    try {
      String applicationName = "FastDock";
      printer.println("startSettings " + applicationName);

      // booleanValue() treats only 1, or true in any case, as true, so any other stored text is
      // written as false.
      if (returnLigand.booleanValue()) {
        printer.println("  returnLigand true");
      } else {
        printer.println("  returnLigand false");
      }

      if (returnTarget.booleanValue()) {
        printer.println("  returnTarget true");
      } else {
        printer.println("  returnTarget false");
      }

      printer.println("");
      printer.println("start_" + applicationName);
      // If describe() throws, the catch blocks below print the trace and the file is closed
      // holding only the lines printed so far.
      Map<String, String> settings = describe();
      if (keylist != null) {

        Iterator<String> i = keylist.iterator(); // ensures output in order specified.
        while (i.hasNext()) {
          String key = i.next();
          // mapfile is written from returnMap, so a value set through setMapfile appears here as
          // the literal true or false.
          if (key.equals("mapfile")) {
            if (returnMap.booleanValue()) {
              printer.println("    mapfile true");
            } else {
              printer.println("    mapfile false");
            }
          } else if (!settings.get(key).isEmpty()) {
            // an empty value would be written as a bare key, which read() takes as "true"
            printer.println("    " + key + " " + settings.get(key));
          }
        }
      } else {
        // Used when keylist is null: all getter-derived keys, including returnLigand, returnTarget
        // and returnMap, are printed in whatever order getMethods() returned them.
        Set<String> keys = settings.keySet();
        Iterator<String> i = keys.iterator();
        while (i.hasNext()) {
          String key = i.next();
          if (!key.equals("class")) {
            printer.println("    " + key + " " + settings.get(key));
          }
        }
      }
      printer.println("end_" + applicationName);

      printer.println();

      printer.println("endSettings " + applicationName);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }

    // Flushing and closing run even after a reflection failure, so the header lines already
    // buffered reach the file.
    printer.flush();
    printer.close();
  }

  public String getParamfilename() {
    return paramfilename;
  }

  public void setParamfilename(String paramfilename) {
    this.paramfilename = paramfilename;
  }

  public String getUnitedatom() {
    return unitedatom;
  }

  public void setUnitedatom(String unitedatom) {
    this.unitedatom = unitedatom;
  }

  public String getPairpotentialvwd() {
    return pairpotentialvwd;
  }

  public void setPairpotentialvwd(String pairpotentialvwd) {
    this.pairpotentialvwd = pairpotentialvwd;
  }

  public String getForcepairpotentialsymmetry() {
    return forcepairpotentialsymmetry;
  }

  public void setForcepairpotentialsymmetry(String forcepairpotentialsymmetry) {
    this.forcepairpotentialsymmetry = forcepairpotentialsymmetry;
  }

  public String getScore() {
    return score;
  }

  public void setScore(String score) {
    this.score = score;
  }

  public String getPopsize() {
    return popsize;
  }

  public void setPopsize(String popsize) {
    this.popsize = popsize;
  }

  public String getMaxgen() {
    return maxgen;
  }

  public void setMaxgen(String maxgen) {
    this.maxgen = maxgen;
  }

  public String getCrossover() {
    return crossover;
  }

  public void setCrossover(String crossover) {
    this.crossover = crossover;
  }

  public String getMutation() {
    return mutation;
  }

  public void setMutation(String mutation) {
    this.mutation = mutation;
  }

  public String getNumutparama() {
    return numutparama;
  }

  public void setNumutparama(String numutparama) {
    this.numutparama = numutparama;
  }

  public String getElitism() {
    return elitism;
  }

  public void setElitism(String elitism) {
    this.elitism = elitism;
  }

  public String getLocalsearch() {
    return localsearch;
  }

  public void setLocalsearch(String localsearch) {
    this.localsearch = localsearch;
  }
  
  public String getGridspacing() {
    return gridspacing;
  }

  public void setGridspacing(String gridspacing) {
    this.gridspacing = gridspacing;
  }

  public String getConvdock() {
    return convdock;
  }

  public void setConvdock(String convdock) {
    this.convdock = convdock;
  }
  

  public String getCalctype() {
    return calctype;
  }

  public void setCalctype(String calctype) {
    this.calctype = calctype;
  }

  public String getDockengine() {
    return dockengine;
  }

  public void setDockengine(String dockengine) {
    this.dockengine = dockengine;
  }

  public String getMaxposes() {
    return maxposes;
  }

  public void setMaxposes(String maxposes) {
    this.maxposes = maxposes;
  }

  public String getPrecision() {
    return precision;
  }

  public void setPrecision(String precision) {
    this.precision = precision;
  }

  public String getRigidligand() {
    return rigidligand;
  }

  public void setRigidligand(String rigidligand) {
    this.rigidligand = rigidligand;
  }

  public String getRigidactivesite() {
    return rigidactivesite;
  }

  public void setRigidactivesite(String rigidactivesite) {
    this.rigidactivesite = rigidactivesite;
  }

  public String getSpecifyactivesitebox() {
    return specifyactivesitebox;
  }

  public void setSpecifyactivesitebox(String specifyactivesitebox) {
    this.specifyactivesitebox = specifyactivesitebox;
  }

  public String getBoxx() {
    return boxx;
  }

  public void setBoxx(String boxx) {
    this.boxx = boxx;
  }

  public String getBoxy() {
    return boxy;
  }

  public void setBoxy(String boxy) {
    this.boxy = boxy;
  }

  public String getBoxz() {
    return boxz;
  }

  public void setBoxz(String boxz) {
    this.boxz = boxz;
  }

  public String getUsegrids() {
    return usegrids;
  }

  public void setUsegrids(String usegrids) {
    this.usegrids = usegrids;
  }

  public String getMaxiterlocalsrch() {
    return maxiterlocalsrch;
  }

  public void setMaxiterlocalsrch(String maxiterlocalsrch) {
    this.maxiterlocalsrch = maxiterlocalsrch;
  }

  public String getConvlocalsrch() {
    return convlocalsrch;
  }

  public void setConvlocalsrch(String convlocalsrch) {
    this.convlocalsrch = convlocalsrch;
  }

  public String getLogging() {
    return logging;
  }

  public void setLogging(String logging) {
    this.logging = logging;
  }

  public String getDebuglogging() {
    return debuglogging;
  }

  public void setDebuglogging(String debuglogging) {
    this.debuglogging = debuglogging;
  }

  public String getLogfilename() {
    return logfilename;
  }

  public void setLogfilename(String logfilename) {
    this.logfilename = logfilename;
  }

  public String getMapfile() {
    return mapfile;
  }

  /**
   * Updating returnMap here keeps the two copies of mapfile aligned; read() reaches this setter
   * for a mapfile line, and the returnMap copy is trimmed.
   */
  public void setMapfile(String mapfile) {
    this.mapfile = mapfile;
    returnMap.replace(mapfile);
  }

  public String getMapfilename() {
    return mapfilename;
  }

  public void setMapfilename(String mapfilename) {
    this.mapfilename = mapfilename;
  }

  /**
   * Returns the live wrapper rather than a copy, so changes made through it show up in write().
   */
  public SettingsValue getReturnLigand() {
    return returnLigand;
  }

  public SettingsValue getReturnTarget() {
    return returnTarget;
  }

  public SettingsValue getReturnMap() {
    return returnMap;
  }
  
  public String getUsefixedseed() {
    return usefixedseed;
  }

  public void setUsefixedseed(String useFixedSeed) {
    this.usefixedseed = useFixedSeed;
  }
  
  public String getFixedseed() {
    return fixedseed;
  }

  public void setFixedseed(String fixedSeed) {
    this.fixedseed = fixedSeed;
  }
  
  /**
   * Builds the setter name by capitalising the key's first character, so "popsize" becomes
   * "setPopsize". It then looks up a public method taking one String; a setter of another
   * parameter type or visibility raises NoSuchMethodException. Keys from read() are never empty,
   * so charAt(0) always has a character.
   */
  private void setSimpleProperty(String key, String value) throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
    String methodName = String.format("set%s%s", Character.toUpperCase(key.charAt(0)), key.substring(1));
    Method setMethod = FastDockSettingsBean.class.getMethod(methodName, new Class[]{String.class});
    
    setMethod.invoke(this, new Object[]{value});
  }
  
  /**
   * Returns a map view of the properties of this class, using
   * reflection on its getters.
   * 
   * @return a map of key-value pairs
   * @throws IllegalAccessException
   * @throws IllegalArgumentException
   * @throws InvocationTargetException
   */
  private Map<String, String> describe() throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
    // LinkedHashMap keeps the order in which getMethods() returned the getters, which the JVM does
    // not fix; keylist supplies the stable order for output.
    Map<String, String> description = new LinkedHashMap<>();
    Method[] methods = FastDockSettingsBean.class.getMethods();
    
    for (Method method : methods) {
      String methodName = method.getName();
      
      if (methodName.startsWith("get") && method.getParameterCount() <= 0) {
        // Strips "get" and lowercases the next letter, so getParamfilename gives paramfilename and
        // getReturnLigand gives returnLigand, matching the keylist entries for the plain settings.
        String key = Character.toLowerCase(methodName.charAt(3)) + methodName.substring(4);
                
        // getClass is left out by this type test, since it returns Class; SettingsValue getters
        // are included and turned into text through toString().
        if (method.getReturnType() == String.class || method.getReturnType() == SettingsValue.class) {
          String value = method.invoke(this).toString();
          
          description.put(key, value);
        }
      }
    }
    
    return description;
  }
}
