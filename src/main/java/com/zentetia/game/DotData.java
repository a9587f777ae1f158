/*
 * Keeps three counters/values (init, load and an actions string) in one process-wide instance,
 * mirrored to a JSON text file in the game's cache directory. The first getInstance call builds
 * the instance, which reads the file, parses it and copies its fields in. Each setter changes one
 * field and then save rewrites the whole JSON object to the same file. File reads and writes catch
 * their own exceptions and only log them, so callers never see I/O or JSON errors.
 */
package com.zentetia.game;

import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

public class DotData
{
    private static final String TAG = "DotData";

    /**
     * Lazily created by getInstance and then reused for the life of the process.
     */
    private static DotData dotData = null;

    private int init = 0;
    private int load = 0;
    private String actions = "";

    private JSONObject jsonObject = null;
    private static final String fileName = "dotData.txt";

    private static String path = "";

    /**
     * If the cache path is empty, readFile is never called, jsonObject stays null, and every later
     * save returns without writing.
     */
    private DotData(){
        path = GameVersion.getInstance().getCachePath();
        if(path == "")return;
        path += File.separator;
        readFile();
    }

    /**
     * A missing or empty file becomes "{}" so parsing still yields an empty object that save can
     * later fill in.
     */
    private void readFile(){
        String result = readTxtToFile(path, fileName);
        Log.i(TAG, result);
        Log.i(TAG, "hahahha");

        result = result.isEmpty() ? "{}" : result;
        try{
            jsonObject = new JSONObject(result);
        }catch (JSONException e){
            Log.i(TAG, "JsonObject 创建失败:" + e);
        }
        if(result != "{}"){
            initData(jsonObject);
        }
    }

    /**
     * Returns the whole file as a string, or "" when the file had to be created or any read error
     * occurred.
     */
    private String readTxtToFile(String filePath, String fileName){
        String filePathAndName = filePath + fileName;
        String retString = "";
        try {
            File file = new File(filePathAndName);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
                return retString;
            } else {
                RandomAccessFile accessFile = new RandomAccessFile(file, "r");
                accessFile.seek(0); // 每次都要从头读
                // The buffer is sized from the file length cast to int, so the whole file is read
                // in one call.
                byte[] byteArray = new byte[(int) accessFile.length()];
                accessFile.read(byteArray);
                // Bytes are decoded as UTF-8, the charset writeTxtToFile writes.
                retString = new String(byteArray, "UTF-8");
                accessFile.close();
                return retString;
            }
        } catch (Exception e) {
            Log.e("TestFile", "Error on read File:" + e);
            return retString;
        }
    }

    /**
     * Overwrites the file from its start instead of appending, so the file always holds exactly
     * one JSON object.
     */
    private void writeTxtToFile(String value,String filePath,String fileName){
        String filePathAndName = filePath + fileName;
        this.makeFilePath(filePath, fileName);
        try {
            File file = new File(filePathAndName);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Mode "rwd" makes each write of file content reach the storage device before write
            // returns.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(0);
            raf.write(value.getBytes("UTF-8"));
            // A shorter text than the saved one leaves no old bytes behind it.
            raf.setLength(raf.getFilePointer());
            raf.close();
        } catch (Exception e){
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * Creates the file only; its parent directories are created by writeTxtToFile's own existence
     * check just after this call.
     */
    private File makeFilePath(String filePath, String fileName) {
        File file = null;
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static DotData getInstance()
    {
        if(dotData == null)
            dotData = new DotData();
        return dotData;
    }

    /**
     * Fields are read in order, so if "load" is missing, init is already updated, load keeps its
     * old value and actions is left untouched.
     */
    private void initData(JSONObject userData)
    {
        if(userData == null)return;
        try
        {
            this.init = userData.getInt("init");
            this.load = userData.getInt("load");
            this.actions = userData.getString("actions");
        }
        catch (JSONException e)
        {
            Log.i(TAG,"获取参数失败:"+e);
        }
    }

    private void setJsonValue(JSONObject userData, String key, String value)
    {
        try
        {
            userData.put(key,value);
        }
        catch (JSONException e)
        {
            Log.i(TAG,"获取参数失败:"+e);
        }
    }
    private void setJsonValue(JSONObject userData, String key, int value)
    {
        try
        {
            userData.put(key,value);
        }
        catch (JSONException e)
        {
            Log.i(TAG,"获取参数失败:"+e);
        }
    }
    /**
     * All three fields are written back into the parsed object, so any other keys already in the
     * file survive the rewrite.
     */
    private void save(){
        if(jsonObject == null) return;
        this.setJsonValue(jsonObject, "init", init);
        this.setJsonValue(jsonObject, "load", load);
        this.setJsonValue(jsonObject, "actions", actions);

        if(path == "")return;
        this.writeTxtToFile(jsonObject.toString(), path ,fileName);
    }

    public String getActions() {
        return actions;
    }
    public int getInit() {
        return init;
    }
    public int getLoad() {
        return load;
    }
    /**
     * Every setter saves at once, so three consecutive setters cause three full file rewrites.
     */
    public void setActions(String actions) {
        this.actions = actions;
        save();
    }
    public void setInit(int init) {
        this.init = init;
        save();
    }
    public void setLoad(int load) {
        this.load = load;
        save();
    }
}
