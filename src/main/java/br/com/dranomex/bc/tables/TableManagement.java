/*
 * Keeps the terminal's AID and CAPK registers in memory, grouped by acquirer number and then by
 * each record's index, and persists them to app-private files. A table load starts with initTable.
 * It compares the incoming timestamp with the stored one and drops that acquirer's records, or all
 * records for acquirer "00". loadRegisters then parses batches of registers into the maps, and
 * saveRecordsOnFile writes the TMS timestamp files plus AIDLIST.list and CAPKLIST.list. The
 * constructor and the getters reload those lists when the maps are empty, unless a reset happened.
 * current_acquirer and timestamp are shared state set by initTable and readTimeStampFromFile and
 * read when saving.
 */
package br.com.dranomex.bc.tables;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import br.com.dranomex.bc.CommandField;
import br.com.dranomex.bc.tables.TableRecord.TableRegisterId;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TableManagement {
    private Context app_contex;

    private String current_acquirer;
    private String timestamp;
    /**
     * Outer key is the acquirer number (a record's id_rede), inner key is the record index, so a
     * duplicate acquirer and index pair overwrites the older record.
     */
    private SparseArray<Map<Integer, TableRecord>> table_ad_records = new SparseArray<>();
    private SparseArray<Map<Integer, TableRecord>> table_capk_records = new SparseArray<>();
    // Set once initTable has cleared records: empty tables then stay empty instead of being reloaded from disk.
    private boolean tables_reset;

    public TableManagement(Context app_contex){
        this.app_contex = app_contex;
        loadRecordsFromFile();
    }

    /**
     * Needs at least 12 characters: two for the acquirer and ten for the timestamp, e.g. "05"
     * followed by ten digits gives acquirer "05" and SparseArray key 5. Returns 20 when the
     * timestamp differs from the stored one, including when none could be read, otherwise 0.
     */
    public int initTable(String data) {
        //Get current time stamp, save local instance
        String curTimeStamp = readTimeStampFromFile(data.substring(0, 2));
        int result = 0;

        current_acquirer = data.substring(0, 2);
        timestamp = data.substring(2,12);
        Log.d("TableInit", "current_acquirer: " + current_acquirer);
        Log.d("TableInit", "TimeStamp: " + timestamp);

        //Check if timestamp changed
        if (!timestamp.equals(curTimeStamp)) {
            result = 20;
        }

        try {
            // Set before the deletes, so the getters stop reloading old lists from disk even if
            // parsing the acquirer below throws.
            tables_reset = true;
            if (current_acquirer.equals("00")) {
                table_ad_records.clear();
                table_capk_records.clear();
            }
            else {
                // Integer.parseInt turns "05" into 5, matching the SparseArray keys; a non-numeric
                // acquirer throws and nothing is deleted.
                table_ad_records.delete(Integer.parseInt(current_acquirer));
                table_capk_records.delete(Integer.parseInt(current_acquirer));
            }
        } catch (Exception ignored) {}

        return result;
    }

    /**
     * Data starts with a two-digit record count followed by records packed back to back, each
     * beginning with a three-digit length and a one-digit register id. Returns 0 whenever both
     * maps exist.
     */
    public int loadRegisters(String data) {
        if(table_ad_records == null) return -1;
        if(table_capk_records == null) return -1;

        int records = new CommandField(0, 2).parseInt(data);
        data = data.substring(2);

        CommandField RECORD_LENGTH = new CommandField(0, 3);
        CommandField REGISTER_ID = new CommandField(3, 1);

        // Worked example: count "02", a 611-character CAPK, then a 284-character AID; after the
        // CAPK the data moves on by 611, and after the AID 284 is not less than the 284 characters
        // left, so the loop stops.
        for (int i = 0; i < records; i++) {
            int cur_size = RECORD_LENGTH.parseInt(data);
            int cur_id = REGISTER_ID.parseInt(data);
            // A declared length past the end of the remaining data stops the whole batch, not just
            // this record.
            if (cur_size > data.length()) break;

            Log.d("TableRec:", "input:" + data.substring(0, cur_size));

            // Register ids other than AID and CAPK, including REVOKED, match no case and are only
            // skipped over.
            switch (cur_id) {
                case TableRegisterId.AID:
                    //AID
                    Log.d("TableRec:", "AID register");
                    // Undersized AID records are not stored, but the loop still advances past them
                    // by their declared size.
                    if (cur_size < 284) {
                        Log.d("TableRec:", "AID size lower then expected");
                        break;
                    }
                    TableAID aid = new TableAID(data.substring(0, cur_size));

                    if (table_ad_records.get(aid.getId_rede()) == null) {
                        HashMap<Integer, TableRecord> aids = new HashMap<>();
                        table_ad_records.append(aid.getId_rede(), aids);
                    }

                    table_ad_records.get(aid.getId_rede()).put(aid.getIndex(), aid);
                    break;
                case TableRegisterId.CAPK:
                    //CAPK
                    Log.d("TableRec:", "CAPK register");
                    // CAPK records must be exactly 611 characters, the width TableCAPK's fields
                    // cover.
                    if (cur_size != 611) {
                        Log.d("TableRec:", "CAPK size lower then expected");
                        break;
                    }
                    TableCAPK capk = new TableCAPK(data.substring(0, cur_size));

                    if (table_capk_records.get(capk.getId_rede()) == null) {
                        HashMap<Integer, TableRecord> capks = new HashMap<>();
                        table_capk_records.append(capk.getId_rede(), capks);
                    }

                    table_capk_records.get(capk.getId_rede()).put(capk.getIndex(), capk);
                    break;
            }
            // Reaching the end of the data ends the loop even if the count says more records
            // follow.
            if (cur_size >= data.length()) {
                break;
            } else {
                try {
                    data = data.substring(cur_size);
                } catch (Exception ignore) {
                    break;
                }
            }
        }

        return 0;
    }

    public String getTimestamp(){
        return timestamp;
    }

    /**
     * The argument is an acquirer number: 0 returns AIDs from every acquirer in ascending acquirer
     * order; any other value returns only that acquirer's AIDs, or an empty list if it has none.
     */
    public ArrayList<TableAID> getAIDs(int ACQIDXREQ) {

        Log.d("getAIDs", "ACQIDXREQ " + ACQIDXREQ);

        // Also reached from saveRecordsOnFile through getAIDs(0), so a save with empty maps and no
        // reset first pulls back what was on disk.
        if(table_ad_records.size() <= 0 && !tables_reset) loadRecordsFromFile();

        ArrayList<TableAID> aid_list = new ArrayList<>();
        if (ACQIDXREQ != 0) {
            if (table_ad_records.get(ACQIDXREQ) == null) {
                return aid_list;
            }
            for (Map.Entry<Integer, TableRecord> table_register : table_ad_records.get(ACQIDXREQ).entrySet()) {
                if(table_register.getValue().type == TableRegisterId.AID) {
                    aid_list.add((TableAID) table_register.getValue());
                }
            }
        } else {
            for (int i = 0; i < table_ad_records.size(); i++) {
                int key = table_ad_records.keyAt(i);
                for (Map.Entry<Integer, TableRecord> table_register : table_ad_records.get(key).entrySet()) {
                    if(table_register.getValue().type == TableRegisterId.AID) {
                        aid_list.add((TableAID) table_register.getValue());
                    }
                }
            }
        }
        Log.d("getAIDs", "aid list s: " + aid_list.size());
        return aid_list;
    }

    /**
     * Returns the first match in ascending acquirer order; within an acquirer, HashMap order
     * decides. With partial set, data is cut or zero-padded to each stored AID's length before
     * comparing, so a stored 7-byte AID matches any data whose first 7 bytes equal it. Unlike
     * getAIDs, it never reloads from file.
     */
    public TableAID getAidById(byte[] data, boolean partial) {
        for (int j = 0; j < table_ad_records.size(); j++) {
            int acq_key = table_ad_records.keyAt(j);
            for (Map.Entry<Integer, TableRecord> table_register : table_ad_records.get(acq_key).entrySet()) {
                if (table_register.getValue().type == TableRegisterId.AID) {
                    if (partial) {
                        TableAID cur_reg = (TableAID) table_register.getValue();
                        int len = cur_reg.getEmv_param()._aid.length;
                        if (Arrays.equals(cur_reg.getEmv_param()._aid, Arrays.copyOf(data, len))) {
                            return cur_reg;
                        }
                    } else if (Arrays.equals(((TableAID) table_register.getValue()).getEmv_param()._aid, data)) {
                        return (TableAID) table_register.getValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches the given list, not the stored tables; the outer loop only repeats the same search,
     * so with no acquirer in memory it returns null whatever reqs holds, and otherwise the first
     * match in list order.
     */
    public TableAID getAidById(ArrayList<TableAID> reqs, byte[] data, boolean partial) {
        for (int j = 0; j < table_ad_records.size(); j++) {
            for (TableAID cur_req : reqs) {
                if (partial) {
                    if (Arrays.equals(cur_req.getEmv_param()._aid, Arrays.copyOf(data, cur_req.getEmv_param()._aid.length))) {
                        return cur_req;
                    }
                } else if (Arrays.equals(cur_req.getEmv_param()._aid, data)) {
                    return cur_req;
                }
            }
        }
        return null;
    }

    /**
     * Goes through getAIDs, so it shares the lazy reload; with ACQIDXREQ 0 the first AID of that
     * index found in any acquirer is returned.
     */
    public TableAID getAidByIndex(int ACQIDXREQ, int AIDIDXREQ) {
        ArrayList<TableAID> aids = getAIDs(ACQIDXREQ);
        for (TableAID aid: aids) {
            if (aid.getIndex() == AIDIDXREQ) return aid;
        }
        return null;
    }

    /**
     * The argument is looked up as the acquirer key, as in getAIDs: 0 returns CAPKs from every
     * acquirer, and an unknown key gives an empty list.
     */
    public ArrayList<TableCAPK> getCAPKs(int CAPKIDXREQ) {
        if(table_capk_records.size() <= 0 && !tables_reset) loadRecordsFromFile();

        ArrayList<TableCAPK> capk_list = new ArrayList<>();

        if (CAPKIDXREQ != 0) {
            if (table_capk_records.get(CAPKIDXREQ) == null) {
                return capk_list;
            }
            for (Map.Entry<Integer, TableRecord> table_register : table_capk_records.get(CAPKIDXREQ).entrySet()) {
                if(table_register.getValue().type == TableRegisterId.CAPK) {
                    capk_list.add((TableCAPK) table_register.getValue());
                }
            }
        } else {
            for (int i = 0; i < table_capk_records.size(); i++) {
                int key = table_capk_records.keyAt(i);
                for (Map.Entry<Integer, TableRecord> table_register : table_capk_records.get(key).entrySet()) {
                    if(table_register.getValue().type == TableRegisterId.CAPK) {
                        capk_list.add((TableCAPK) table_register.getValue());
                    }
                }
            }
        }
        return capk_list;
    }

    /**
     * Two passes over the app's file list: the first counts names containing "TMS", the second
     * fills an array of exactly that size. Returns null, not an empty array, when there are none.
     */
    public String[] listAcquirerTimeStampFiles(){
        String [] file_list = app_contex.fileList();
        int tmp_count = 0;

        for(String file:file_list)
            if (file.contains("TMS")) tmp_count++;
        if (tmp_count == 0)
            return null;

        String [] files = new String[tmp_count];
        tmp_count = 0;
        for (String file:file_list)
            if (file.contains("TMS")) files[tmp_count++]= file;

        return files;
    }

    /**
     * Reads the serialized timestamp string from "TMS" plus the acquirer id, falling back to TMS00
     * when that file is absent. Sets current_acquirer, and on success timestamp, as side effects.
     * Returns null on any failure, including when no TMS file exists at all, since asList then
     * receives a null array.
     */
    public String readTimeStampFromFile(String acquirer_id) {
        String[] acquirer_id_list = listAcquirerTimeStampFiles();
        FileInputStream t_stamp_file = null;
        ObjectInputStream tms_file = null;


        try {
            current_acquirer = acquirer_id;
            if(Arrays.asList(acquirer_id_list).contains("TMS" + current_acquirer)) {
                t_stamp_file = app_contex.openFileInput("TMS" + current_acquirer);
            } else {
                t_stamp_file = app_contex.openFileInput("TMS00");
            }

            tms_file = new ObjectInputStream(t_stamp_file);

            timestamp = (String)tms_file.readObject();
            return timestamp;

        } catch (Exception e) {
            if(e.getMessage() != null) {
                Log.d("readTimeStampFromFile", e.getMessage());
            } else {
                Log.d("readTimeStampFromFile", "failed");
            }
        } finally {
            // Closing the object stream also closes the file stream under it, so only one of the
            // two is closed.
            try {
                if (tms_file != null) tms_file.close();
                else if (t_stamp_file != null) t_stamp_file.close();
            } catch (Exception ignored) {}
        }
        return null;
    }

    /**
     * Relies on current_acquirer and timestamp set by initTable. For acquirer "00" the timestamp
     * goes to every existing TMS file, or to a new TMS00 if there are none; otherwise only "TMS"
     * plus that acquirer is written. Each file is overwritten, not appended.
     */
    public void saveRecordsOnFile() {

        if(table_ad_records == null) return;
        if(table_capk_records == null) return;

        FileOutputStream t_stamp_file;
        ObjectOutputStream tms_file;

        try {

            if(current_acquirer.equals("00")) {
                String[] acquirer_id_list = listAcquirerTimeStampFiles();
                if (acquirer_id_list == null) {
                    t_stamp_file = app_contex.openFileOutput("TMS" + current_acquirer, Context.MODE_PRIVATE);
                    tms_file = new ObjectOutputStream(t_stamp_file);

                    tms_file.writeObject(timestamp);
                    t_stamp_file.close();
                } else {
                    for (String acquirer_id : acquirer_id_list) {
                        t_stamp_file = app_contex.openFileOutput(acquirer_id, Context.MODE_PRIVATE);
                        tms_file = new ObjectOutputStream(t_stamp_file);

                        tms_file.writeObject(timestamp);
                        t_stamp_file.close();
                    }
                }
            } else {
                t_stamp_file = app_contex.openFileOutput("TMS" + current_acquirer, Context.MODE_PRIVATE);
                tms_file = new ObjectOutputStream(t_stamp_file);

                tms_file.writeObject(timestamp);
                t_stamp_file.close();
            }

        } catch (Exception e){
            Log.d("saveRecordsOnFile", e.getMessage());
        }

        FileOutputStream save;
        ObjectOutputStream oos;

        try {
            // All acquirers go into one list, so the file holds the whole in-memory AID table, not
            // just the current acquirer's records.
            ArrayList<TableAID> aids = getAIDs(0);

            save = app_contex.openFileOutput("AIDLIST.list", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(save);

            oos.writeObject(aids);
            save.close();
            oos.close();
            Log.d("TableEnd", "AID_FILE saved");

        } catch (Exception e) {
            Log.d("TableEnd", "AID_FILE error: " + e.getMessage());
        }
        try {
            save = app_contex.openFileOutput("CAPKLIST.list", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(save);

            oos.writeObject(getCAPKs(0));
            save.close();
            oos.close();
            Log.d("TableEnd", "CAPK_FILE saved");

        } catch (Exception e) {
            Log.d("TableEnd", "CAPK_FILE error: " + e.getMessage());
        }
    }

    /**
     * Merges file contents into the existing maps without clearing them, so in-memory records with
     * the same acquirer and index are replaced by the file's copies. A missing or unreadable file
     * is logged and leaves that table unchanged.
     */
    public void loadRecordsFromFile() {
        try {
            FileInputStream file;
            ObjectInputStream aids_file;
            ArrayList<TableAID> aids;

            file = app_contex.openFileInput("AIDLIST.list");
            aids_file = new ObjectInputStream(file);

            aids = new ArrayList<>();
            try{
                // If this read fails, the empty list stays and no AID is added.
                aids = (ArrayList<TableAID>)aids_file.readObject();
            } catch (Exception e) {
                Log.d("loadRecordsFromFile", e.getMessage());
            }
            aids_file.close();
            file.close();

            if(aids.size() > 0) {
                for (TableAID cur_aid : aids) {
                    if (table_ad_records.get(cur_aid.getId_rede()) == null) {
                        Map<Integer, TableRecord> new_list = new HashMap<>();
                        table_ad_records.append(cur_aid.getId_rede(), new_list);
                    }
                    table_ad_records.get(cur_aid.getId_rede()).put(cur_aid.index, cur_aid);
                }
            }
        } catch (Exception e) {
            Log.d("loadRecordsFromFile", e.getMessage());
        }
        try {
            FileInputStream file;
            ObjectInputStream capks_file;
            ArrayList<TableCAPK> capks;

            file = app_contex.openFileInput("CAPKLIST.list");
            capks_file = new ObjectInputStream(file);

            try {
                // Deserializing each TableCAPK runs its readObject, which parses the raw register
                // again and rebuilds its EMV key.
                capks = (ArrayList<TableCAPK>)capks_file.readObject();
            } finally {
                // Runs even when reading fails; the exception still reaches the outer catch, so
                // the merge below is skipped.
                capks_file.close();
                file.close();
            }

            if(capks.size() > 0) {
                for (TableCAPK cur_capk : capks) {
                    if (table_capk_records.get(cur_capk.getId_rede()) == null) {
                        Map<Integer, TableRecord> new_list = new HashMap<>();
                        table_capk_records.append(cur_capk.getId_rede(), new_list);
                    }
                    table_capk_records.get(cur_capk.getId_rede()).put(cur_capk.getIndex(), cur_capk);
                }
            }
        } catch (Exception e) {
            if(e.getMessage() != null) {
                Log.d("loadRecordsFromFile", e.getMessage());
            } else {
                Log.d("loadRecordsFromFile", "load fail");
            }
        }
    }
}
