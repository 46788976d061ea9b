/*
 * Keeps order feedback in an SQLite table keyed by order id, each row holding a type, buyer
 * mobile, retry count and the feedback as JSON. openWritableDatabase must run first, because the
 * delete, read and update methods all use the database handle it stores. deleteFeedback,
 * getFeedback and updateFeedback each run their statement on the AsyncTask thread pool and hand
 * the outcome to a callback on the main thread. deleteAllFeedback runs on the calling thread. Rows
 * are exchanged as FeedbackRecord objects.
 */
package com.belrinia.buyer.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import com.privaza.common.callback.StatusCallback;

public class FeedbackDatabase extends SQLiteOpenHelper {

    /**
     * Null until openWritableDatabase is called.
     */
    SQLiteDatabase database;


    public FeedbackDatabase(Context context) {
        // Database version 1; raising it triggers onUpgrade.
        super(context, "OrdersFeedbackDatabase", null, 1);
    }
    public void openWritableDatabase(){
        database = getWritableDatabase();
    }
    public void deleteAllFeedback(){
        // Runs synchronously and lets errors propagate, unlike the per-order methods.
        database.execSQL("delete from feedbackTable");
        Log.d("StoreLogs", "FeedbackDatabase : DeleteALL , Success");
    }

    public interface FeedbackCallback{
        void onFeedback(FeedbackRecord feedbackRecord);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // order_id is the primary key, so the table holds at most one row per order id.
        String sql = "CREATE TABLE IF NOT EXISTS feedbackTable (" +
                " type TEXT ," +
                "order_id TEXT ," +
                "buyer_mobile TEXT ," +
                "retry_count INTEGER ," +
                "order_feedback_json TEXT ," +
                "PRIMARY KEY (order_id))";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it empty, so all stored feedback is lost.
        String sql = "DROP TABLE IF EXISTS feedbackTable";
        db.execSQL(sql);
        onCreate(db);
    }

    public void deleteFeedback(final String orderId, final StatusCallback callback){

        new AsyncTask<Void, Void, Void>(){
            // Set in the background and read in onPostExecute, which runs after doInBackground
            // finishes.
            boolean success;
            @Override
            protected Void doInBackground(Void... params) {

                try {
                    database.execSQL("delete from feedbackTable where order_id = ?", new Object[]{String.valueOf(orderId)});
                    // Success means no exception was thrown, so deleting an order id with no row
                    // still reports true.
                    success = true;
                    Log.d("StoreLogs", "FeedbackDatabase : DeleteItem , Success for orderID = " + orderId);
                }catch (Exception e){
                    Log.d("StoreLogs", "FeedbackDatabase : DeleteItem , Error for orderID = " + orderId);
                    success = false;
                }

                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The code passed is always 200 and the message is empty; only the flag carries
                // the result.
                if(callback!=null)
                    callback.onStatus(success, 200, "");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public void getFeedback(final String orderId, final FeedbackCallback callback){

        new AsyncTask<Void, Void, Void>(){
            FeedbackRecord feedback = null;
            @Override
            protected Void doInBackground(Void... params) {

                // Only the first matching row is read. If no row matches, the callback receives
                // null. The cursor is this task's own, so tasks running at once keep theirs apart.
                Cursor cursor = database.rawQuery("select type , order_id , buyer_mobile , retry_count , order_feedback_json from feedbackTable where order_id = ?", new String[]{String.valueOf(orderId)});

                if(cursor!=null) {
                    // Column indexes 0 to 4 follow the select list, which matches the order of the
                    // FeedbackRecord constructor's parameters.
                    if (cursor.moveToFirst())
                        feedback = new FeedbackRecord(cursor.getString(0), cursor.getString(1),
                                cursor.getString(2), cursor.getInt(3),
                                cursor.getString(4));
                    cursor.close();
                }

                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if(callback!=null)
                    callback.onFeedback(feedback);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public void updateFeedback(final FeedbackRecord ordersFeedbackRecord, final StatusCallback callback){

        new AsyncTask<Void, Void, Void>(){
            boolean success;

            @Override
            protected Void doInBackground(Void... params) {

                ContentValues cv = new ContentValues();
                cv.put("type", ordersFeedbackRecord.getType());
                cv.put("order_id", ordersFeedbackRecord.getOrderId());
                cv.put("buyer_mobile", ordersFeedbackRecord.getBuyerMobile());
                // The stored count is the record's count plus one, so a record read with
                // retry_count 2 is written back as 3. Pass the record as read, not already
                // incremented.
                cv.put("retry_count", ordersFeedbackRecord.getRetryCount() + 1);
                cv.put("order_feedback_json", ordersFeedbackRecord.getOrderFeedbackJson());

                try {
                    // update changes only an existing row. When no row has this order id, nothing
                    // is written, yet success is still true.
                    database.update("feedbackTable", cv, "order_id = ?", new String[]{String.valueOf(ordersFeedbackRecord.getOrderId())});
                    success = true;
                    Log.d("StoreLogs", "FeedbackDatabase : UpdateItem , Success for orderID = " + ordersFeedbackRecord.getOrderId());
                } catch (Exception e) {
                    Log.d("StoreLogs", "CartDatabase : UpdateItem , Error for orderID = " + ordersFeedbackRecord.getOrderId());
                    success = false;
                }

                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if(callback!=null)
                    callback.onStatus(success, 200, "");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
