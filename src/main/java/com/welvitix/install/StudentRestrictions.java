/*
 * Holds fixed class-wide tables that are built once in static initializers. They give a heavy-atom
 * limit per engine name, a set of licensed features, named parameter libraries that each map file
 * names to an integer, and procedure keys that are always refused. The engine and feature queries
 * are plain lookups into these tables. isProcedureForbidden combines the procedure-key table with
 * rules on the procedure name and identifier. No method here changes the tables after class
 * loading.
 */
package com.welvitix.install;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Enables restriction of particular species of molecule or engine.
 * 
 * 
 */
public class StudentRestrictions {

        /**
         * Keyed by engine name. An engine is enabled only if it has an entry here, and the value
         * is its heavy-atom cap; for example, DGAUSS allows 15.
         */
        private static Map<String, Integer> heavyAtomsLimit = new HashMap<String, Integer>();
        private static Set<License.Feature> validProducts;

        public static final Map<String, Map<String, Integer>> STUDENT_ENABLED_LIBRARIES;
        private static Set<String> forbiddenProcedureIDs;

        static{
                heavyAtomsLimit.put(KnownEngines.MD_ME.getName(), 1000);
                heavyAtomsLimit.put(KnownEngines.DGAUSS.getName(), 15);
                heavyAtomsLimit.put(KnownEngines.MECHANICS.getName(), 100);
                heavyAtomsLimit.put(KnownEngines.DYNAMICS.getName(), 100);
                heavyAtomsLimit.put(KnownEngines.MO_G.getName(), 20);
                heavyAtomsLimit.put(KnownEngines.MO_S.getName(), 20);
                heavyAtomsLimit.put(KnownEngines.TABULATOR.getName(), 100);
                
                validProducts = new HashSet<License.Feature>();
                validProducts.add(License.Feature.MD_IF);
                validProducts.add(License.Feature.MD_ENG);
                validProducts.add(License.Feature.MO_IF);
                validProducts.add(License.Feature.MO_ENG);
                validProducts.add(License.Feature.WORKSPACE);
        }
        
        static{
                STUDENT_ENABLED_LIBRARIES = new HashMap<String, Map<String, Integer>>();

                Map<String, Integer> me3Organic = new HashMap<String, Integer>();
                me3Organic.put("angle.ppf", 1371 );
                me3Organic.put("bond.ppf", 17810);
                me3Organic.put("LJonlyUFF.ppf", 374742);
                me3Organic.put("OUT-OF-PLANE.ppf", 615);
                me3Organic.put("torsion.ppf", 46431);
                STUDENT_ENABLED_LIBRARIES.put("ME3Organic", me3Organic);

                Map<String, Integer> kleinMcDonaldHFJ = new HashMap<String, Integer>();
                kleinMcDonaldHFJ.put("kmhfj.ppf", 715);
                STUDENT_ENABLED_LIBRARIES.put("KleinMcDonaldHFJ", kleinMcDonaldHFJ);
                
                Map<String, Integer> geam = new HashMap<String, Integer>();
                geam.put("geam2.ppf", 391);
                geam.put("geamm.ppf", 388);
                STUDENT_ENABLED_LIBRARIES.put("GEAM", geam);
                
                // Keys are a property and a procedure identifier joined by '/', the same form
                // isProcedureForbidden builds for its lookup.
                forbiddenProcedureIDs = new HashSet<String>();
                forbiddenProcedureIDs.add("molecular_dynamics/Restart");
                forbiddenProcedureIDs.add("molecular_dynamics/Estimation");
        }
        
        public static boolean isProcedureForbidden(String propertyID, String procedureID, String[] requiredEngines, String procedureName) {
        		// Each rule below can only set the flag, never clear it, so any one matching rule
        		// forbids the procedure. For example, propertyID "molecular_dynamics" with
        		// procedureID "Restart" builds a listed key and is refused whatever the engines.
        		// requiredEngines must not be null, and procedureName is only read when MO_G or
        		// MO_S is required.
        		boolean isForbidden = forbiddenProcedureIDs.contains(propertyID + "/" + procedureID);
        		
        		// When the MO_G engine is required, the name must contain AM1 or PM3 in any letter
        		// case. "pm3 optimization" passes, while "HF energy" is forbidden.
        		for(String requiredEngine : requiredEngines) {
        			if(requiredEngine.equals(KnownEngines.MO_G.getName())) {
        				isForbidden |= !(((procedureName.toUpperCase().contains("AM1")) || 
        						(procedureName.toUpperCase().contains("PM3"))));
        			}
        		}
        		
        		for(String requiredEngine : requiredEngines) {
        			// When MO_S is required, only names containing INDO/S, in any case, pass.
        			if(requiredEngine.equals(KnownEngines.MO_S.getName())) {
        				isForbidden |= !(procedureName.toUpperCase().contains("INDO/S"));
        			}
        		}
        		
        		
        		// Any procedure whose identifier ends in _MOZYME is refused, regardless of the
        		// engines.
        		isForbidden |= procedureID.endsWith("_MOZYME");
        		return isForbidden;
        	}
        
        public static boolean isEngineEnabled(String engineName){
                return heavyAtomsLimit.containsKey(engineName);
        }

        public static Integer getHeavyAtomsLimit(String engineName){
                // Returns null for an engine with no entry, and unboxing that null to int would
                // throw; isEngineEnabled tells the two cases apart.
                return heavyAtomsLimit.get(engineName);
        }
        
        public static boolean isFeatureLicensed(License.Feature product){
                return validProducts.contains(product);
        }
        
        public static Set<License.Feature> getFeaturesLicensed(){
                // Hands out a new set each call, so changes made by the caller do not reach
                // validProducts.
                Set<License.Feature> copy = new HashSet<License.Feature>(); 
                copy.addAll(validProducts);
                return  copy;
        }
        
}
