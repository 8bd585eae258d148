/*
 * Generic data-access base that turns query cursors into entities of the subclass's type argument
 * and writes entities back through DBHelper. Each query overload obtains a cursor from a SQL
 * string or a resource id, with either format arguments or bound string arguments, and passes it
 * to getList or getMap. These read every row, copy each column into ContentValues, create a fresh
 * entity by reflection and close the cursor. Saves go through insertOrReplace, with a list batched
 * in one transaction.
 */
package net.fentalio.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ReflectUtils;

public abstract class BaseEntityDao<T extends BaseEntity>
{
	private static final String TAG = "BaseEntityDao";
	protected final Class<T> tClass;
	protected final Context mContext;
	public BaseEntityDao(Context context)
	{
		mContext = context;
		// tClass, later used to create one entity per row with newInstance, comes from
		// ReflectUtils.getActualParameterizedType; T therefore needs an accessible no-argument
		// constructor.
		tClass = ReflectUtils.getActualParameterizedType(this, BaseEntity.class);
	}
	public Context getContext() { return this.mContext; }

	/**
	 * Reads the whole cursor and returns only its first row, or null when it is empty; getList
	 * closes the cursor.
	 */
	protected T getItem(Cursor cursor)
	{
		List<T> list = getList(cursor);
		if(list.isEmpty()){return null;}else{return list.get(0);}
	}

	/**
	 * ByArgs variants pass String arguments to getCursorByArgs, whereas the Object formatArgs
	 * overloads pass theirs to getCursor; an empty argument array runs the query unchanged in
	 * both.
	 */
	protected T getItemByArgs(String FORMAT, String... args){
		if(args.length == 0) {
			return getItem(DBHelper.getCursor(FORMAT));
		}else {
			return getItem(DBHelper.getCursorByArgs(FORMAT, args));
		}
	}

	protected T getItemByArgs(int RESOURCE_ID, String... args){
		if(args.length == 0) {
			return getItem(DBHelper.getCursor(RESOURCE_ID));
		}else {
			return getItem(DBHelper.getCursorByArgs(RESOURCE_ID, args));
		}
	}

	@SuppressWarnings("UnusedParameters")
	protected List<T> getList(Cursor cursor)
	{
		List<T> result = new ArrayList<>();
		String[] shortColumns = null;
		try
		{
			while (cursor.moveToNext())
			{
				// Column names are worked out once, from the cursor at its first row, and reused
				// for all later rows; an empty cursor never reaches this call.
				if (shortColumns == null)
				{
					shortColumns = DBHelper.getCorrectedShortColumnNames(cursor);
				}
				ContentValues values = new ContentValues();
				for (int i = 0; i < shortColumns.length; i++)
				{
					// Every column is read with getString, so numbers reach the entity as text.
					values.put(shortColumns[i], cursor.getString(i));
				}
				T entity = tClass.newInstance();
				// setValues receives the raw row without any validation.
				entity.setValues(values);//这里不校验
				result.add(entity);
			}
			return result;
		}
		catch (InstantiationException e)
		{
			LogEx.e(TAG, e);
		}
		catch (IllegalAccessException e)
		{
			LogEx.e(TAG, e);
		}
		finally
		{
			DBHelper.closeSilently(cursor);
		}
		// Reached only after a caught instantiation failure, returning the rows built before it;
		// the finally block has already closed the cursor.
		return result;
	}

	protected List<T> getList(int RESOURCE_ID, Object... formatArgs){
		if(formatArgs.length == 0) {
			return getList(DBHelper.getCursor(RESOURCE_ID));
		}else {
			return getList(DBHelper.getCursor(RESOURCE_ID, formatArgs));
		}
	}

	protected List<T> getList(String FORMAT, Object... formatArgs){
		if(formatArgs.length == 0) {
			return getList(DBHelper.getCursor(FORMAT));
		}else {
			return getList(DBHelper.getCursor(FORMAT, formatArgs));
		}
	}

	protected List<T> getListByArgs(int RESOURCE_ID, String... args){
		if(args.length == 0) {
			return getList(DBHelper.getCursor(RESOURCE_ID));
		}else {
			return getList(DBHelper.getCursorByArgs(RESOURCE_ID, args));
		}
	}


	protected List<T> getListByArgs(String FORMAT, String... args){
		if(args.length == 0) {
			return getList(DBHelper.getCursor(FORMAT));
		}else {
			return getList(DBHelper.getCursorByArgs(FORMAT, args));
		}
	}

	protected Map<String, T> getMap(String keyColumnName,Cursor cursor)
	{
		Map<String, T> result = new LinkedHashMap<>();
		String[] shortColumns = null;
		try
		{
			while (cursor.moveToNext())
			{
				if (shortColumns == null)
				{
					shortColumns = DBHelper.getCorrectedShortColumnNames(cursor);
				}
				String key = null;
				ContentValues values = new ContentValues();
				for (int i = 0; i < shortColumns.length; i++)
				{
					// key stays null when no column matches keyColumnName. A repeated key replaces
					// the earlier entity but keeps its first position, so rows keyed A, B, A give
					// A mapped to the third row, followed by B.
					if(keyColumnName.equals(shortColumns[i])) key = cursor.getString(i);
					values.put(shortColumns[i], cursor.getString(i));
				}
				T entity = tClass.newInstance();
				entity.setValues(values);//这里不校验
				result.put(key, entity);
			}
			return result;
		}
		catch (InstantiationException e)
		{
			LogEx.e(TAG, e);
		}
		catch (IllegalAccessException e)
		{
			LogEx.e(TAG, e);
		}
		finally
		{
			DBHelper.closeSilently(cursor);
		}
		return result;
	}

	protected Map<String, T> getMap(String keyColumnName, int RESOURCE_ID, Object... formatArgs){
		if(formatArgs.length == 0) {
			return getMap(keyColumnName, DBHelper.getCursor(RESOURCE_ID));
		}else {
			return getMap(keyColumnName, DBHelper.getCursor(RESOURCE_ID, formatArgs));
		}
	}

	protected Map<String, T> getMap(String keyColumnName, String FORMAT, Object... formatArgs){
		if(formatArgs.length == 0) {
			return getMap(keyColumnName, DBHelper.getCursor(FORMAT));
		}else {
			return getMap(keyColumnName, DBHelper.getCursor(FORMAT, formatArgs));
		}
	}


	protected Map<String, T> getMapByArgs(String keyColumnName, int RESOURCE_ID, String... args){
		if(args.length == 0) {
			return getMap(keyColumnName, DBHelper.getCursor(RESOURCE_ID));
		}else {
			return getMap(keyColumnName, DBHelper.getCursorByArgs(RESOURCE_ID, args));
		}
	}


	protected Map<String, T> getMapByArgs(String keyColumnName, String FORMAT, String... args){
		if(args.length == 0) {
			return getMap(keyColumnName, DBHelper.getCursor(FORMAT));
		}else {
			return getMap(keyColumnName, DBHelper.getCursorByArgs(FORMAT, args));
		}
	}

	/**
	 * Returns null both for an empty list and after saving; every insert runs inside the single
	 * DBHelper.runInTransaction call.
	 */
	protected String save(final String tableName,final List<T> entitys) throws Exception
	{
		if(entitys == null || entitys.size() == 0)
		{
			return null;
		}
		DBHelper.runInTransaction(new DBHelper.TransactionRunnable<Void, Void>() {
			@Override
			public Void runInTransaction(Void... params) {
				for(T entity : entitys)
				{
					DBHelper.insertOrReplace(tableName, entity.getValues());
				}
				return null;
			}
		});

		return null;
	}


	/**
	 * Inserts one entity without an explicit transaction; the entity must not be null.
	 */
	protected String save(String tableName,T entity)
	{
		DBHelper.insertOrReplace(tableName, entity.getValues());
		return null;
	}
}
