package com.ss.android.framework.sharedpref;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.ss.android.framework.SharedPrefManager;
import com.ss.android.framework.setting.SharedPrefProvider;
import com.ss.android.framework.setting.SpMigrator;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class MultiProcessSharedPrefModel {

  private final String SCHEME = "content";
  /**
   * Kept in the same store as the subclass's keys and read as 0 until doMigrate first stores a
   * value; being private, it is not seen by checkInit scans of public fields.
   */
  private final IntPreference mMigrationVersion = new IntPreference("__migration_version", 0);
  /**
   * Sentinel instance that get() treats as "not stored". Only this exact instance, compared by
   * identity, comes back as the default value.
   */
  private static Integer exceptionPayload = new Integer(42);

  protected Context mContext;
  protected MMKV mMMKV;
  private boolean mIsMainProcess;
  private boolean mIsEnableMMkv;
  protected SharedPrefProvider.PrefStore mLocalClient;
  protected ContentResolver mContentResolver;

  public MultiProcessSharedPrefModel() {
    this(false);
  }

  /**
   * The backend is chosen once here: MMKV only when asked for and on API 14 or later; otherwise
   * the main process uses its PrefStore directly and other processes use the content resolver. In
   * MMKV mode getPrefName runs during this constructor, before any subclass field initializer, so
   * its result must not depend on subclass instance fields; mContext, mLocalClient and
   * mContentResolver stay null in that mode.
   */
  public MultiProcessSharedPrefModel(boolean enableMMkv) {
    if (enableMMkv && Build.VERSION.SDK_INT >= 14) {
      mIsEnableMMkv = true;
      mMMKV = MMKV.mmkvWithID(getPrefName(), 2);
      // Only a store that SpMigrator reports as not migrated is handed to its migrate call.
      if (!SpMigrator.isMigrated(getPrefName())) {
        SpMigrator.migrate(mMMKV, getPrefName());
      }
    } else {
      mContext = SharedPrefManager.getInstance().getContext();
      mIsMainProcess = SharedPrefManager.getInstance().isMainProcess();
      if (mIsMainProcess) {
        mLocalClient = new SharedPrefProvider.PrefStore(mContext);
      } else {
        mContentResolver = mContext.getContentResolver();
      }
    }
  }

  protected abstract String getPrefName();

  // 强制更新新的版本值
  protected abstract int getMigrationVersion();

  // 实现版本迁移代码
  protected abstract void onMigrate(int version);

  // Subclasses may override to skip the init check of PrefKey
  public boolean isEnable() {
    return true;
  }

  /**
   * Calls onMigrate for each version above the stored one up to getMigrationVersion, in ascending
   * order, then stores the target. Example: stored 1 and target 3 call onMigrate(2) then
   * onMigrate(3) and store 3; stored 5 and target 3 run no step and store 3.
   */
  public void doMigrate() {
    int oldVersion = mMigrationVersion.get();
    for (int version = oldVersion + 1; version <= getMigrationVersion(); version++) {
      onMigrate(version);
    }

    mMigrationVersion.set(getMigrationVersion());
  }

  /**
   * Clears the MMKV store in MMKV mode, otherwise the platform SharedPreferences file with this
   * name, through mContext.
   */
  public void clear() {
    // MMKV mode returns here, so mContext, which is null in that mode, is not used.
    if (mIsEnableMMkv) {
      mMMKV.clearAll();
      return;
    }
    mContext.getSharedPreferences(getPrefName(), Context.MODE_PRIVATE).edit().clear().apply();
  }

  public void preInit() {
    // load the local prefs of this model early
    if (mIsMainProcess && mLocalClient != null) {
      mLocalClient.getPrefs(getPrefName());
    }
  }

  /**
   * Same authority and path as PrefKey.getUri but without the key parameter, so a bulk insert
   * addresses the whole store named by getPrefName.
   */
  private Uri getBulkInsertUri() {
    String authority = com.ss.android.framework.setting.SharedPrefProvider
        .getAuthorityOrDefault(mContext,com.ss.android.framework.setting.SharedPrefProvider.class.getName());

    return new Uri.Builder()
        .scheme(SCHEME)
        .authority(authority)
        .appendPath(getPrefName())
        .build();
  }

  // 检查重复的key
  protected final void checkForDuplicateKey() {
    // Scans public fields, inherited ones included, whose type is a PrefKey, and throws on the
    // second field holding a key string already seen, for example two fields both built with
    // "deep_link_pending". Two fields that reference one PrefKey object also count as a duplicate.
    Set<String> keys = new HashSet<>();
    for (Field field : getClass().getFields()) {
      if (PrefKey.class.isAssignableFrom(field.getType())) {
        try {
          PrefKey key = (PrefKey) field.get(this);
          if (keys.contains(key.key)) {
            throw new RuntimeException("Duplicate key '" + key.key + "' declared in " + getClass().getName());
          } else {
            keys.add(key.key);
          }
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }
  }

  // Begin to bulk insert a bundle of values to be stored in shared pref.
  // 批量插入sp值
  public final void bulk(BulkAction action) {
    // Runs the caller's action against a fresh edit, then commits every row it queued in a single
    // backend call after the action returns.
    BulkEdit editor = new BulkEdit();
    action.run(editor);
    commitBulkEdit(editor);
  }

  /**
   * Same flow for PrefTask callers; a PrefEditor is a BulkEdit, so its rows commit through the
   * same path.
   */
  public final void bulk(PrefTask task) {
    PrefEditor editor = new PrefEditor();
    task.run(editor);
    commitBulkEdit(editor);
  }

  public interface BulkAction {
    void run(BulkEdit editor);
  }

  public interface PrefTask {
    void run(PrefEditor editor);
  }

  //实际提交批量修改操作
  private void commitBulkEdit(BulkEdit editor) {
    // MMKV gets no batch call here: each queued row is written on its own, using its "key" column
    // as the key and its "value" column as the object.
    if (mIsEnableMMkv) {
      ContentValues[] values = editor.values.toArray(new ContentValues[0]);
      for (ContentValues value : values) {
        SpMigrator.putObject(mMMKV, value.getAsString("key"), value.get("value"));
      }
    } else if (mIsMainProcess) {
      mLocalClient.putAllValues(getPrefName(), editor.values.toArray(new ContentValues[0]));
    } else {
      // Provider failures are logged to Crashlytics and not rethrown, so the caller is not told
      // whether the batch was written.
      try {
        mContentResolver.bulkInsert(getBulkInsertUri(), editor.values.toArray(new ContentValues[0]));
      } catch (Exception e) {
        Crashlytics.logException(e);
      }
    }

  }

  public class StringPreference extends PrefKey<String> {

    public StringPreference(String key, String def) {
      super(key, def);
    }

    @Override
    protected String readProvider() throws NoSuchPreferenceException {
      // The provider returns the value in the first column of the first row; an empty cursor means
      // the key is absent, which get() turns into the default.
      Cursor c = query(getUri());

      if (!c.moveToFirst()) {
        c.close();
        throw new NoSuchPreferenceException();
      }

      String value = c.getString(0);
      c.close();

      return value;
    }

    @Override
    protected String readLocal() throws NoSuchPreferenceException {
      // The contains check separates an absent key, which throws, from a stored one, so a
      // checkInit key can tell when to write its default.
      if (mLocalClient.getPrefs(getPrefName()).contains(getKey())) {
        return mLocalClient.getPrefs(getPrefName()).getString(key, defaultValue);
      }

      throw new NoSuchPreferenceException();
    }

    @Override
    protected String readMmkv() {
      // Cannot throw: an absent key yields defaultValue directly, so in MMKV mode a checkInit key
      // never writes its default.
      return mMMKV.getString(key, defaultValue);
    }

    /**
     * 获取存储的值
     */
    @Override
    public String get() {
      return super.get();
    }

    /**
     * 设置单个值
     */
    @Override
    public void set(String value) {
      super.set(value);
    }

    @Override
    public void set(String value, BulkEdit putter) {
      super.set(value, putter);
    }
  }

  public class BooleanPreference extends PrefKey<Boolean> {

    public BooleanPreference(String key, Boolean x) {
      super(key, x);
    }

    /**
     * initialization値がdefaultValueのときに値を確認する場合
     */
    public BooleanPreference(String key, Boolean x, boolean isCheckInit) {
      super(key, x, isCheckInit);
    }

    @Override
    protected Boolean readProvider() throws NoSuchPreferenceException {
      Cursor c = query(getUri());

      if (!c.moveToFirst()) {
        c.close();
        throw new NoSuchPreferenceException();
      }

      // The provider hands booleans back as text; Boolean.valueOf gives true only for "true" in
      // any letter case, so any other text reads as false.
      Boolean value = Boolean.valueOf(c.getString(0));
      c.close();

      return value;
    }

    @Override
    protected Boolean readLocal() throws NoSuchPreferenceException {
      if (mLocalClient.getPrefs(getPrefName()).contains(getKey())) {
        return mLocalClient.getPrefs(getPrefName()).getBoolean(key, defaultValue);
      }

      throw new NoSuchPreferenceException();
    }

    @Override
    protected Boolean readMmkv() {
      return mMMKV.getBoolean(key, defaultValue);
    }

    public boolean isEnabled() {
      // Boolean.TRUE.equals avoids unboxing, so a missing key with a null default reports false.
      return Boolean.TRUE.equals(get());
    }

    /**
     * 获取值
     */
    @Override
    public Boolean get() {
      return super.get();
    }

    /**
     * 设置值
     */
    @Override
    public void set(Boolean value) {
      super.set(value);
    }

    @Override
    public void set(Boolean value, BulkEdit putter) {
      super.set(value, putter);
    }
  }

  public class IntPreference extends PrefKey<Integer> {

    public IntPreference(String key, Integer def) {
      super(key, def);
    }

    @Override
    protected Integer readProvider() throws NoSuchPreferenceException {
      Cursor c = query(getUri());

      if (!c.moveToFirst()) {
        c.close();
        throw new NoSuchPreferenceException();
      }

      // Cursor.getInt gives a primitive that is boxed here, so this result is never the
      // exceptionPayload instance.
      Integer value = c.getInt(0);
      c.close();
      return value;
    }

    @Override
    protected Integer readLocal() throws NoSuchPreferenceException {
      if (mLocalClient.getPrefs(getPrefName()).contains(getKey())) {
        return mLocalClient.getPrefs(getPrefName()).getInt(key, defaultValue);
      } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
        return exceptionPayload; // sentinel, get() maps it to the default value
      }

      throw new NoSuchPreferenceException();
    }

    @Override
    protected Integer readMmkv() {
      return mMMKV.getInt(key, defaultValue);
    }

    @Override
    public Integer get() {
      return super.get();
    }

    @Override
    public void set(Integer value, BulkEdit putter) {
      super.set(value, putter);
    }

    @Override
    public void set(Integer value) {
      super.set(value);
    }
  }

  public class LongPreference extends PrefKey<Long> {

    public LongPreference(String key, Long def) {
      super(key, def);
    }

    @Override
    protected Long readProvider() throws NoSuchPreferenceException {
      Cursor c = query(getUri());

      if (!c.moveToFirst()) {
        c.close();
        throw new NoSuchPreferenceException();
      }

      Long value = c.getLong(0);
      c.close();
      return value;
    }

    @Override
    protected Long readLocal() throws NoSuchPreferenceException {
      if (mLocalClient.getPrefs(getPrefName()).contains(getKey())) {
        return mLocalClient.getPrefs(getPrefName()).getLong(key, defaultValue);
      }

      throw new NoSuchPreferenceException();
    }

    @Override
    protected Long readMmkv() {
      return mMMKV.getLong(key, defaultValue);
    }

    @Override
    public Long get() {
      return super.get();
    }

    @Override
    public void set(Long value, BulkEdit putter) {
      super.set(value, putter);
    }

    @Override
    public void set(Long value) {
      super.set(value);
    }
  }

  public class PrefFloat extends PrefKey<Float> {

    public PrefFloat(String key, Float def) {
      super(key, def);
    }

    @Override
    protected Float readProvider() throws NoSuchPreferenceException {
      Cursor c = query(getUri());

      if (!c.moveToFirst()) {
        c.close();
        throw new NoSuchPreferenceException();
      }

      Float value = c.getFloat(0);
      c.close();

      return value;
    }

    @Override
    protected Float readLocal() throws NoSuchPreferenceException {
      if (mLocalClient.getPrefs(getPrefName()).contains(getKey())) {
        return mLocalClient.getPrefs(getPrefName()).getFloat(key, defaultValue);
      }

      throw new NoSuchPreferenceException();
    }

    @Override
    protected Float readMmkv() {
      return mMMKV.getFloat(key, defaultValue);
    }

    @Override
    public Float get() {
      return super.get();
    }

    @Override
    public void set(Float value) {
      super.set(value);
    }

    @Override
    public void set(Float value, BulkEdit putter) {
      super.set(value, putter);
    }
  }

  public class JsonPreference<T> extends PrefKey<T> {

    /**
     * Resolved on first use through Lazy.get, then reused by getAdapter for each read and write of
     * this key.
     */
    private final Lazy<TypeToken<T>> typeHolder;

    /**
     * typeHolder lazily supplies the TypeToken used for the JSON conversion of the value
     */
    public <U extends T> JsonPreference(String key, U def,
        Lazy<TypeToken<T>> typeHolder) {
      super(key, def);
      this.typeHolder = typeHolder;
    }

    @Override
    protected T readProvider() throws NoSuchPreferenceException {
      // The provider returns the JSON text in the first column; a parse failure yields the default
      // instead of throwing.
      final Cursor c = query(getUri());
      if (!c.moveToFirst()) {
        c.close();
        throw new NoSuchPreferenceException();
      }

      final String json = c.getString(0);
      c.close();

      try {
        return getAdapter().fromJson(json);
      } catch (IOException e) {
        return defaultValue;
      }
    }

    @Override
    protected T readLocal() throws NoSuchPreferenceException {
      if (!mLocalClient.getPrefs(getPrefName()).contains(getKey())) {
        throw new NoSuchPreferenceException();
      }

      // The value is stored as a JSON string; an IOException while parsing falls back to
      // defaultValue.
      final String json = mLocalClient.getPrefs(getPrefName()).getString(key, "");
      try {
        return getAdapter().fromJson(json);
      } catch (IOException e) {
        return defaultValue;
      }
    }

    @Override
    protected T readMmkv() {
      // put writes adapter keys to MMKV as JSON strings, so they are read back as strings and
      // parsed with the same adapter.
      final String json = mMMKV.getString(key, "");
      try {
        return getAdapter().fromJson(json);
      } catch (IOException e) {
        return defaultValue;
      }
    }

    // create a TypeAdapter for given T type (if T is a parameterized type, it's important to use
    // TypeToken instead of Class to handle type erasure)
    @Override
    protected TypeAdapter<T> getAdapter() {
      // use common gson to get T's adapter
      Gson gson = SharedPrefManager.getInstance().getGson();

      // A new Gson is built on each call while the shared one is absent. A non-null adapter is
      // what makes put, putLocal and fillValues store this key as JSON text.
      if (gson == null) {
        gson = new Gson();
      }

      return gson.getAdapter(typeHolder.get());
    }

    //返回当前值
    @Override
    public T get() {
      return super.get();
    }

    // 更新值
    @Override
    public void set(T value) {
      super.set(value);
    }

    //更新值
    @Override
    public void set(T value, BulkEdit putter) {
      super.set(value, putter);
    }

    /**
     * Same as set(value, putter): queues the JSON form of value onto the edit.
     */
    public void setJsonValue(T value, BulkEdit putter) {
      set(value, putter);
    }
  }

  public abstract class PrefKey<T> {

    //具体使用的键
    protected String key;

    //如果没有found key 默认值
    protected T defaultValue;

    protected PrefKey(String key, T def) {
      this.key = key;
      this.defaultValue = def;
    }

    /**
     * With checkInit and isEnable true, the constructor reads the store and writes def when the
     * key is absent. For a key declared as a subclass field the model's backend is already set,
     * because subclass field initializers run after the base constructor.
     */
    public PrefKey(String key, T def, boolean checkInit) {
      this(key, def);
      if (checkInit) {
        if (isEnable()) {
          try {
            readValue();
          } catch (NoSuchPreferenceException e) {
            // 没有找到这个key，写入默认值
            set(def);
          }
        }
      }
    }

    /**
     * Any failure, including a null read value, results in the default.
     */
    public T get() {
      try {
        Object value = readValue();
        // exceptionPayload is compared by identity, so an equal Integer read from a store still
        // counts as a real value.
        if (value == null || value == exceptionPayload) {
          return defaultValue;
        }

        return (T) value;
      } catch (NoSuchPreferenceException e) {
        return defaultValue;
      } catch (Exception e) {
        return defaultValue;
      }
    }

    /**
     * getValue, getObject and getStoredValue all return get() unchanged.
     */
    public T getValue() {
      return get();
    }

    public T getObject() {
      return get();
    }

    /** The stored value, or the default when none is stored. */
    public T getStoredValue() {
      return get();
    }

    public void setValue(T value) {
      set(value);
    }

    public void setValue(T value, BulkEdit putter) {
      set(value, putter);
    }

    public String getKey() {
      return key;
    }

    public T getDefault() {
      return defaultValue;
    }

    /**
     * The key's URI ends with its model's store name, and the edit captured its own model's name
     * when created; a key of one model used on another model's edit throws before anything is
     * queued. Null values are skipped, and a value of a type fillValues cannot store is dropped
     * without error.
     */
    public void set(T value, final BulkEdit putter) {
      if (!getUri().getLastPathSegment().equals(putter.prefName)) {
        throw new UnsupportedOperationException(
            "Cannot bulk insert the property '" + key + "' of '"
                + getUri().getLastPathSegment() + "' to a different model '"
                + putter.prefName + "'");
      }

      if (value == null) {
        return;
      }

      ContentValues values = new ContentValues();
      values.put("key", key);

      if (fillValues(values, value)) {
        putter.values.add(values);
      }
    }

    /**
     * Null is ignored rather than removing the key; the write goes to the single backend chosen by
     * put.
     */
    public void set(T value) {
      if (value == null) {
        return;
      }

      put(value);
    }

    protected abstract T readProvider() throws NoSuchPreferenceException;

    protected abstract T readLocal() throws NoSuchPreferenceException;

    protected abstract T readMmkv();

    //默认不做JSON转换
    protected TypeAdapter<T> getAdapter() {
      return null;
    }

    //读取value
    protected T readValue() throws NoSuchPreferenceException {
      // The order matches the constructor: MMKV first, then the main-process local store, else the
      // provider.
      if (mIsEnableMMkv) {
        return readMmkv();
      }

      if (mIsMainProcess) {
        return readLocal();
      } else {
        return readProvider();
      }
    }

    protected final Cursor query(Uri uri) throws NoSuchPreferenceException {
      // Resolver exceptions are swallowed and a null cursor becomes NoSuchPreferenceException, so
      // a provider that cannot be reached reads as an absent key.
      Cursor c = null;
      try {
        c = mContentResolver.query(uri, null, null, null, null);
      } catch (Exception e) {
      }

      if (c == null) {
        throw new NoSuchPreferenceException();
      }
      return c;
    }

    /**
     * Single-key write for other processes, using the same "key" and "value" columns as bulk rows;
     * a value fillValues rejects is never sent.
     */
    protected void insert(T value) {
      ContentValues values = new ContentValues();
      values.put("key", key);
      if (fillValues(values, value)) {
        try {
          mContentResolver.insert(getUri(), values);
        } catch (Exception e) {
          Crashlytics.logException(e);
        }
      }
    }

    protected void putLocal(T value) {
      // Keys with an adapter are stored as JSON text; others pass the raw value to the PrefStore.
      if (getAdapter() != null) {
        mLocalClient.putValue(getPrefName(), getKey(), getAdapter().toJson(value));
      } else {
        mLocalClient.putValue(getPrefName(), getKey(), value);
      }
    }

    protected void put(T value) {
      // Adapter keys are written as JSON text, matching readMmkv, which parses a string.
      if (mIsEnableMMkv) {
        Object stored = value;
        if (getAdapter() != null) {
          stored = getAdapter().toJson(value);
        }

        SpMigrator.putObject(mMMKV, getKey(), stored);

        return;
      }

      if (mIsMainProcess) {
        putLocal(value);
      } else {
        insert(value);
      }
    }

    private boolean fillValues(ContentValues values, T value) {
      // The adapter check comes first, so a JSON key always stores text even when T is one of the
      // listed types: a JsonPreference<Integer> holding 5 stores the string "5". Any other type,
      // such as Double, returns false and the row is dropped.
      if (getAdapter() != null) { // to json
        values.put("value", getAdapter().toJson(value));
      } else if (value instanceof Boolean) {
        values.put("value", (Boolean) value);
      } else if (value instanceof Integer) {
        values.put("value", (Integer) value);
      } else if (value instanceof Long) {
        values.put("value", (Long) value);
      } else if (value instanceof String) {
        values.put("value", (String) value);
      } else if (value instanceof Float) {
        values.put("value", (Float) value);
      } else {
        return false;
      }

      return true;
    }

    @Override
    public String toString() {
      // Shows the value from readValue, or null when the key is absent, next to the default.
      StringBuilder sb = new StringBuilder();
      sb.append("[").append("key: ").append(key);

      Object value = null;
      try {
        value = readValue();
      } catch (NoSuchPreferenceException e) {
      }

      sb.append(", providerValue: ").append(value)
          .append(", default: ").append(defaultValue);

      sb.append("]");
      return sb.toString();
    }

    protected final Uri getUri() {

      String authority =  com.ss.android.framework.setting.SharedPrefProvider
          .getAuthorityOrDefault(mContext,com.ss.android.framework.setting.SharedPrefProvider.class.getName());
      return new Uri.Builder()
          .scheme(SCHEME)
          .authority(authority)
          .appendPath(getPrefName())
          .appendQueryParameter("key", key)
          .build();
    }
  }

  /**
   * Marks an absent key inside the read path; get() and the checkInit constructor catch it.
   */
  private class NoSuchPreferenceException extends Exception {

    private static final long serialVersionUID = 8265079946575645728L;
  }

  public class BulkEdit {

    /**
     * Filled by set(value, putter) and turned into an array by commitBulkEdit.
     */
    private List<ContentValues> values = new ArrayList<>();
    /**
     * Captured from the owning model when the edit is made, then checked against each key's URI.
     */
    private String prefName = getPrefName();
  }

  /**
   * Adds nothing to BulkEdit; bulk(PrefTask) hands one to its task.
   */
  public class PrefEditor extends BulkEdit {
  }

  /**
   * PrefString, PrefValue, PrefLong and PrefObject only forward to their parent constructors and
   * change no behavior.
   */
  public class PrefString extends StringPreference {

    public PrefString(String key, String def) {
      super(key, def);
    }
  }

  public class PrefValue extends BooleanPreference {

    public PrefValue(String key, Boolean x) {
      super(key, x);
    }

    public PrefValue(String key, Boolean x, boolean isCheckInit) {
      super(key, x, isCheckInit);
    }
  }

  public class PrefLong extends LongPreference {

    public PrefLong(String key, Long def) {
      super(key, def);
    }
  }

  public class PrefObject<T> extends JsonPreference<T> {

    public <U extends T> PrefObject(String key, U def, Lazy<TypeToken<T>> typeHolder) {
      super(key, def, typeHolder);
    }
  }

  public abstract static class Lazy<T> {

    private T value;

    /**
     * 初始化对象，在get time时候执行. Subclasses override this or one of the other names below.
     */
    protected T create() {
      // Tries provide, createType, createTypeToken, getType and initialValue in that order, and
      // the first non-null result wins.
      T made = provide();
      if (made == null) {
        made = createType();
      }
      if (made == null) {
        made = createTypeToken();
      }
      if (made == null) {
        made = getType();
      }
      return made != null ? made : initialValue();
    }

    protected T provide() {
      return null;
    }

    protected T createType() {
      return null;
    }

    protected T createTypeToken() {
      return null;
    }

    protected T getType() {
      return null;
    }

    protected T initialValue() {
      return null;
    }

    /**
     * Locks on this Lazy, so concurrent first calls run create only once; a null result is not
     * cached, and create runs again on the next call.
     */
    public final T get() {
      synchronized (this) {
        if (value == null) {
          value = create();
        }
        return value;
      }
    }
  }
}
