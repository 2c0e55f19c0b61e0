package com.welvitix.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;

/**
 * Utilities for extracting typed primitive values from YAML objects.
 */
public class YamlUtil {
    
    /**
     * Extract a Double from a YAML object.
     * 
     * @param yamlObject YAML object.
     * @param name Name of the field.
     * @return The matching Double instance, or null if not found.
     * @throws IllegalArgumentException If the value cannot be parsed as a
     * Double.
     */
    public static Double getDouble(Map yamlObject, String name) throws 
            IllegalArgumentException{
        
        Double result = null;
        
        // Values must be stored as Strings; any other type fails this cast with
        // ClassCastException.
        String value = (String) yamlObject.get(name);
        if (value != null){
            try {
                result = Double.parseDouble(value);
            } catch(NumberFormatException nfe){
                throw new IllegalArgumentException("Invalid value of " + 
                        name + ": " + value);
            }
        }
        
        return result;
    }
    
    
    /**
     * Extract a double array from a YAML object.
     * 
     * @param yamlObject YAML object.
     * @param name Name of the field.
     * @return The matching double array, or null if not found.
     * @throws IllegalArgumentException If the value cannot be parsed as a
     * double array.
     */
    public static double[] getDoubleArray(Map yamlObject, String name) throws 
            IllegalArgumentException{
        
        double[] result = null;
        
        String value = (String) yamlObject.get(name);
        if (value != null){
            // Splits on runs of whitespace, e.g. "1.5  2 3" gives {1.5, 2.0, 3.0}. A leading space
            // yields an empty first token, which fails to parse and is reported as invalid.
            String[] tokens = value.split("\\s+");
            result = new double[tokens.length];
            try {
                for (int i = 0; i < tokens.length; i++){
                    result[i] = Double.parseDouble(tokens[i]);
                }
            } catch(NumberFormatException nfe){
                throw new IllegalArgumentException("Invalid value of " + 
                        name + ": " + value);
            }
        }
        
        return result;
    }
    
    
    /**
     * Extract an Integer from a YAML object.
     * 
     * @param yamlObject YAML object.
     * @param name Name of the field.
     * @return The matching Integer instance, or null if not found.
     * @throws IllegalArgumentException If the value cannot be parsed as a
     * Integer.
     */
    public static Integer getInteger(Map yamlObject, String name) throws 
            IllegalArgumentException{
        return getInteger(yamlObject, name, null);
    }
    
    
    /**
     * Extract an Integer from a YAML object.
     * 
     * @param yamlObject YAML object.
     * @param name Name of the field.
     * @param defaultValue The value to return if no value found in the object.
     * @return The matching Integer instance, or defaultValue if not found.
     * @throws IllegalArgumentException If the value cannot be parsed as a
     * Integer.
     */
    public static Integer getInteger(Map yamlObject, String name, Integer 
            defaultValue) throws IllegalArgumentException{
        
        Integer result = defaultValue;
        
        String value = (String) yamlObject.get(name);
        if (value != null){
            try {
                result = Integer.parseInt(value);
            } catch(NumberFormatException nfe){
                throw new IllegalArgumentException("Invalid value of " + 
                        name + ": " + value);
            }
        }
        
        return result;
    }
    
    
    /**
     * Get an enum from a YAML object.
     * 
     * @param <T> The enum type.
     * 
     * @param yamlObject YAML object.
     * @param enumClass The enum class, used for looking up the enum constants.
     * @param name Name of the field.
     * @return The matching enum type, or null if not found
     */
    public static <T extends Enum<T>> T getEnum(Map yamlObject, 
            Class<T> enumClass, String name){ 
        
        T result = null;
        
        String value = (String) yamlObject.get(name);
        if (value != null){
            try {
                // Try 'forName' first, using reflection:
                try {
                    // forName must be a static method taking one String, declared on the enum
                    // class itself. A missing or inaccessible one, or one that throws, falls
                    // through to valueOf.
                    Method forNameMethod = enumClass.getDeclaredMethod(
                            "forName", String.class);
                    result = (T) forNameMethod.invoke(null, value);
                } catch(NoSuchMethodException | IllegalAccessException | 
                        InvocationTargetException e){
                    // OK.  No 'forName' method.
                }
                
                // If not found by 'forName', try the enum's valueOf method.
                if (result == null){
                    // Also reached when forName returns null. The upper-cased text must equal a
                    // constant name, e.g. "low" matches LOW.
                    result = Enum.valueOf(enumClass, value.toUpperCase(Locale.ROOT));
                }
            } catch(IllegalArgumentException iae){
                throw new IllegalArgumentException("Invalid value of " + 
                        name + ": " + value);
            }
        }
        
        return result;
    }
    
    
    public static Boolean getBoolean(Map yamlObject, String name)
            throws IllegalArgumentException{
        
        Boolean result = null;
        
        String value = (String) yamlObject.get(name);
        if (value != null){
            value = value.toLowerCase();
            // Only true or false in any case is accepted; the error message shows the lowercased
            // text.
            if (value.equals("true") || value.equals("false")){
                result = Boolean.parseBoolean(value);
            } else {
                 throw new IllegalArgumentException("Invalid value of " + 
                        name + ": " + value);           
            }
        }
        
        return result;
    }
    
    
    /**
     * Put a key:value pair into a YAML map.
     * 
     * @param map The map receiving the data (should be a LinkedHashMap to 
     * preserve insertion order).
     * @param key The key.
     * @param value The value.
     */
    public static void put(Map map, String key, Object value){
        // A null value leaves the key absent rather than storing null.
        if (value == null){
            return;  // Do nothing
        }
        
        if (value instanceof Enum){
            // For enums, try to get the result from the enum's 
            // 'toInputString' method.
            try {
                // Looked up on the value's runtime class, so a constant with its own body, whose
                // class is an anonymous subclass, falls back to toString.
                Method toInputStringMethod = value.getClass().getDeclaredMethod(
                        "toInputString");
                String result = (String) toInputStringMethod.invoke(value);
                map.put(key, result);
            } catch(NoSuchMethodException | IllegalAccessException | 
                    InvocationTargetException | IllegalArgumentException nsme){
                // Not okay, fallback.
                map.put(key, value.toString());
            }
        } else {
            map.put(key, value);
        }
    }
}
