/*
 * Defines the Room row stored in the log_records table: who produced a log entry, what action and
 * level it has, its text, an optional target file name, its LogType, whether it has been uploaded,
 * interval settings, and two timestamps. The class-level converters let Room store the LogType,
 * LogAction and IntervalType fields in plain columns. equals and hashCode cover every stored
 * field, including the generated id, so two rows with the same text but different ids are not
 * equal. getNormalRecord copies the reporting fields into a NormalRecord and leaves out
 * storage-only fields such as id, file, logType, uploaded and the interval fields.
 */
package com.landaria.echatsdk.logs.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.landaria.echatsdk.logs.NormalRecord;

import java.util.Objects;

@Entity(
        tableName = "log_records"
)
@TypeConverters({LogTypeConverter.class, LogActionConverter.class, IntervalConverter.class})
public class LogRecord {

    // With autoGenerate, an id of 0 counts as unset, so Room assigns a new id on insert and the
    // returned row id is the value to keep.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private long id;

    // Must be set before equals or hashCode is used, because both call methods on it directly.
    @NonNull
    @ColumnInfo(name = "device_id")
    private String deviceId;

    // Same rule as deviceId: equals and hashCode use it without a null check.
    @NonNull
    @ColumnInfo(name = "app_package")
    private String appPackage;
    // Boxed so the column can hold NULL when no company applies; the same holds for staffId below.
    @ColumnInfo(name = "company_id")
    private Long companyId;
    @ColumnInfo(name = "visitor_id")
    private String visitorId;
    @ColumnInfo(name = "staff_id")
    private Long staffId;

    /** 行为 **/
    private LogAction action;

    /** 日志等级 **/
    @ColumnInfo(name = "log_level")
    private int logLevel;

    /** 保存日志的内容 **/
    private String content;

    /** 创建 需要保存到指定的文件中 那么就把文件名写到这里 **/
    private String file;

    // Stored through LogTypeConverter as the enum's int code, so LOG_CYCLE is written as 1003.
    @ColumnInfo(name = "log_type")
    private LogType logType;

    /** 是否已经上传 默认是false **/
    private boolean uploaded;// sqlite 没有Boolean 类型 在存储的时候自动会转换为 1为true 0为false

    // Read and written through IntervalConverter, which is listed on the class.
    @ColumnInfo(name = "interval_type")
    private IntervalType intervalType;

    /** 间隔 循环日志的时候使用 **/
    private Long interval;

    /** 更新时间 **/
    @ColumnInfo(name = "update_time")
    private long updateTime;
    /** 创建时间 **/
    @ColumnInfo(name = "create_time")
    private long createTime;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass instead of instanceof, so an instance of a subclass is never equal to a
        // plain LogRecord.
        if (o == null || getClass() != o.getClass()) return false;

        LogRecord logRecord = (LogRecord) o;

        // Primitive fields are compared first because those checks are cheap and can end the
        // comparison early.
        if (id != logRecord.id) return false;
        if (logLevel != logRecord.logLevel) return false;
        if (uploaded != logRecord.uploaded) return false;
        if (updateTime != logRecord.updateTime) return false;
        if (createTime != logRecord.createTime) return false;
        // Non-null fields are compared directly; the nullable fields below go through
        // Objects.equals, where two nulls count as equal.
        if (!deviceId.equals(logRecord.deviceId)) return false;
        if (!appPackage.equals(logRecord.appPackage)) return false;
        if (!Objects.equals(companyId, logRecord.companyId))
            return false;
        if (!Objects.equals(visitorId, logRecord.visitorId))
            return false;
        if (!Objects.equals(staffId, logRecord.staffId))
            return false;
        // Enum constants are singletons, so comparing references is enough.
        if (action != logRecord.action) return false;
        if (!Objects.equals(content, logRecord.content)) return false;
        if (!Objects.equals(file, logRecord.file)) return false;
        if (logType != logRecord.logType) return false;
        if (intervalType != logRecord.intervalType) return false;
        return Objects.equals(interval, logRecord.interval);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, as Long.hashCode
        // does; for example, id 4294967297 (0x100000001) becomes 0x100000000 ^ 1 and is cast to 0.
        int result = (int) (id ^ (id >>> 32));
        // Each step multiplies the running value by 31 and adds the next field's hash, and a null
        // field adds 0. It uses the same fields as equals, so equal records always hash the same.
        result = 31 * result + deviceId.hashCode();
        result = 31 * result + appPackage.hashCode();
        result = 31 * result + (companyId != null ? companyId.hashCode() : 0);
        result = 31 * result + (visitorId != null ? visitorId.hashCode() : 0);
        result = 31 * result + (staffId != null ? staffId.hashCode() : 0);
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + logLevel;
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + (file != null ? file.hashCode() : 0);
        result = 31 * result + (logType != null ? logType.hashCode() : 0);
        // The boolean adds 1 or 0, which matches how the uploaded column is stored.
        result = 31 * result + (uploaded ? 1 : 0);
        result = 31 * result + (intervalType != null ? intervalType.hashCode() : 0);
        result = 31 * result + (interval != null ? interval.hashCode() : 0);
        result = 31 * result + (int) (updateTime ^ (updateTime >>> 32));
        result = 31 * result + (int) (createTime ^ (createTime >>> 32));
        return result;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(@NonNull String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    @NonNull
    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(@NonNull String appPackage) {
        this.appPackage = appPackage;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public Long getStaffId() {
        return staffId;
    }

    public void setStaffId(Long staffId) {
        this.staffId = staffId;
    }

    public LogAction getAction() {
        return action;
    }

    public void setAction(LogAction action) {
        this.action = action;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public IntervalType getIntervalType() {
        return intervalType;
    }

    public void setIntervalType(IntervalType intervalType) {
        this.intervalType = intervalType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public LogType getLogType() {
        return logType;
    }

    public void setLogType(LogType logType) {
        this.logType = logType;
    }

    public Long getInterval() {
        return interval;
    }

    public void setInterval(Long interval) {
        this.interval = interval;
    }

    // Builds a new NormalRecord on each call. Later changes to this row do not reach a
    // NormalRecord that was already returned.
    public NormalRecord getNormalRecord() {
        NormalRecord normalRecord = new NormalRecord();
        normalRecord.setDeviceId(this.deviceId);
        normalRecord.setAppPackage(this.appPackage);
        normalRecord.setCompanyId(this.companyId);
        normalRecord.setVisitorId(this.visitorId);
        normalRecord.setStaffId(this.staffId);
        // A null action leaves the NormalRecord's action unset instead of throwing an exception.
        if (this.action != null) {
            normalRecord.setAction(this.action.getAction());
        }
        normalRecord.setLogLevel(this.logLevel);
        normalRecord.setContent(this.content);
        // The timestamp comes from updateTime, not createTime, so a row that is later updated
        // reports its latest time.
        normalRecord.setTimestamp(this.updateTime);
        return normalRecord;
    }

    @Override
    public String toString() {
        // Prints the full content and all identifiers, with no shortening.
        return "LogRecord{" +
                "id=" + id +
                ", deviceId='" + deviceId + '\'' +
                ", appPackage='" + appPackage + '\'' +
                ", companyId=" + companyId +
                ", visitorId='" + visitorId + '\'' +
                ", staffId=" + staffId +
                ", action=" + action +
                ", logLevel=" + logLevel +
                ", content='" + content + '\'' +
                ", file='" + file + '\'' +
                ", logType=" + logType +
                ", uploaded=" + uploaded +
                ", intervalType=" + intervalType +
                ", interval=" + interval +
                ", updateTime=" + updateTime +
                ", createTime=" + createTime +
                '}';
    }

}
