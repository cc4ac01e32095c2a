/*
 * Static helpers that split a "/"-separated path string into directory, file name and extension by
 * finding the last "/" and the last "." in it; every method returns an empty input unchanged.
 */
package com.veltatix.utils;

public class PathNameUtil {
    public static String removeExtension(String filePath){
        if (!filePath.isEmpty()){
            filePath = filePath.substring(0,filePath.lastIndexOf("."));
        }
        return filePath;
    }

    public static String getPathWithoutExtension(String filePath){
        if (!filePath.isEmpty()){
            String fileFullName= getFileNameWithoutExtension(filePath);
            filePath = filePath.substring(0,filePath.lastIndexOf("/") + 1);
            // getFileNameWithoutExtension has already dropped one extension, so this drops a
            // second one: "a/b.tar.gz" gives "b.tar", then "b", and the result is "a/b".
            if (fileFullName.contains(".")){
                fileFullName = fileFullName.substring(0, fileFullName.lastIndexOf("."));
            }
            filePath = filePath + fileFullName;
        }
        return filePath;
    }

    public static String getFileNameWithoutExtension(String filePath){
        if (!filePath.isEmpty()){
            filePath = filePath.substring(filePath.lastIndexOf("/")+1,filePath.lastIndexOf("."));
        }
        return filePath;
    }

    public static String getFileName(String filePath){
        if (!filePath.isEmpty()){
            filePath = filePath.substring(filePath.lastIndexOf("/")+1);
        }
        return filePath;
    }

}
