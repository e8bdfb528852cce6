/*
 * Keeps an in-memory map of FileData in front of a FileRepository, keyed by identity key. load()
 * checks the map through getCached() and falls back to the repository, storing any hit. Inserts go
 * straight to the repository, while the per-type and full deletes and invalidateCache() only raise
 * cacheInvalid, so the next getCached() empties the map. The singleton locks on
 * FileDataSource.class, the same monitor FileRepository.getInstance uses.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ObjectUtils;
import com.landaria.echatsdk.datalib.entity.FileData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CachingFileDataSource implements FileDataSource {

    /**
     * Read without the lock in getInstance, so it is volatile for the double-checked pattern.
     */
    public static volatile CachingFileDataSource instance;

    public final FileRepository fileRepository;

    /**
     * Null until ensureCache() first runs; every write to it below calls ensureCache() first.
     */
    public Map<String, FileData> cache;

    public boolean cacheInvalid = false;

    public CachingFileDataSource(@NonNull FileRepository mLocalDataSource) {
        fileRepository = ObjectUtils.requireNonNull(mLocalDataSource);
    }

    /**
     * The argument is used only on the first call; later calls return the existing instance
     * whatever they pass.
     */
    public static CachingFileDataSource getInstance(FileRepository localDataSource) {
        if (instance == null) {
            synchronized (FileDataSource.class) {
                if (instance == null) {
                    instance = new CachingFileDataSource(localDataSource);
                }
            }
        }
        return instance;
    }

    @Override
    public void insertFile(@NonNull FileData file) {
        ObjectUtils.requireNonNull(file);
        fileRepository.insertFile(file);
    }

    @Override
    public void insertFiles(@NonNull List<FileData> files) {
        ObjectUtils.requireNonNull(files);
        fileRepository.insertFiles(files);
    }

    @Override
    public FileData load(@NonNull String identityKey) {
        ObjectUtils.requireNonNull(identityKey);
        // Example: after invalidateCache(), load("k") makes getCached clear the map and return
        // null, so the row comes from the repository and is cached again.
        FileData cached = getCached(identityKey);
        if (cached != null) {
            return cached;
        } else {
            FileData loaded = fileRepository.load(ObjectUtils.requireNonNull(identityKey));
            if (loaded != null) {
                ensureCache();
                // Stored under the loaded object's own key, not the requested one.
                cache.put(loaded.getIdentityKey(), loaded);
            }
            return loaded;
        }
    }

    @Override
    public void clearFilePathByType(int fileType) {
        cacheInvalid = true;
        fileRepository.clearFilePathByType(fileType);
    }

    @Override
    public void deleteFilesByType(int fileType) {
        cacheInvalid = true;
        fileRepository.deleteFilesByType(fileType);
    }

    @Override
    public void deleteAllFiles() {
        cacheInvalid = true;
        fileRepository.deleteAllFiles();
    }

    @Override
    public void invalidateCache() {
        cacheInvalid = true;
    }

    public final FileData getCached(@NonNull String identityKey) {
        ObjectUtils.requireNonNull(identityKey);
        if (cacheInvalid) {
            ensureCache();
            cache.clear();
            cacheInvalid = false;
            return null;
        } else {
            return cache != null && !cache.isEmpty() ? cache.get(identityKey) : null;
        }
    }

    public final void ensureCache() {
        if (cache == null) {
            cache = new LinkedHashMap<>();
        }
    }

    /**
     * Rebuilds the map from the list; on a duplicate identity key the later entry wins, and a
     * pending invalidation is dropped.
     */
    public final void replaceCache(List<FileData> files) {
        ensureCache();
        cache.clear();
        for (FileData file : files) {
            cache.put(file.getIdentityKey(), file);
        }
        cacheInvalid = false;
    }
}
