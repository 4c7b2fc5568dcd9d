/*
 * Keeps an in-memory index of image classification results backed by a LabelRepository. labelMap
 * holds each image's label record. categoryMap holds albums keyed by label, category and
 * parent-category names. Images whose top prediction is "other" go to a separate album. Before
 * init, every public method except init and getVersion returns an empty or failed result.
 * startBackgroundClassify runs classifyImages on a new thread, which infers missing or outdated
 * labels with CategorySupport, persists them and feeds each result through applyLabels into the
 * albums. Maintenance methods reconcile cache and database with an image list or the media store
 * under one fair lock.
 */
package app.classify;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import vision.labels.Category;
import vision.labels.LabelDictionary;
import vision.labels.ModelConfig;
import vision.labels.Prediction;
import app.classify.ConfigStore;
import category.ImageRecord;
import app.classify.MediaStoreQuery;
import app.label.Album;
import app.label.CategoryInfo;
import app.label.LabelInfo;
import app.label.LabelRepository;

/**
 * Manager for category(图像分类管理器)
 */
public class CategoryManager {
    private static final String TAG = "c";

    private Context context;
    private CategorySupport classifier; //模型分类器
    private LabelRepository recordDb;   //持久化缓存

    /**
     * Set to true by startBackgroundClassify before its worker thread starts, and back to false by
     * classifyImages after its loop. While it is true, startBackgroundClassify,
     * checkCategoryRecords and checkAllImageRecords refuse to run and report an empty or failed
     * result.
     */
    private boolean backgroundTaskRunning = false;  //是否启动了分类任务
    /**
     * When true, applyLabels filters predictions with customThreshold, passed as both threshold
     * arguments, instead of with the per-label table in LabelDictionary.
     */
    private boolean useCustomThreshold = false; //使用自定义的标签分值阈值
    private float customThreshold = 3.61f;
    /**
     * One flat map for three levels. applyLabels puts each image under its label name, that
     * label's category and the category's parent. Each album keeps the image's highest score at
     * that level.
     */
    private final ConcurrentMap<String, Album> categoryMap = new ConcurrentHashMap<>(); //类别集合
    /**
     * Kept outside categoryMap and final, so loadCategories copies stored "other" scores into it
     * and every reset clears it separately.
     */
    private final Album otherCategory = new Album("other");
    private boolean simpleNames;    //是否转换类别的显示名称
    /**
     * Fair lock, granted to waiting threads roughly in arrival order, so query methods are not
     * held off by the per-image locking in classifyImages.
     */
    private Lock lock = new ReentrantLock(true); //可重入锁
    /**
     * Maps an image id to that image's full label record as stored by recordDb. loadLabels refills
     * it from the database, while classifyImages and addCategoryRecord replace single entries.
     */
    private final ConcurrentMap<Long, LabelInfo> labelMap = new ConcurrentHashMap<>(); //内存中的标签集合
    /**
     * Set only at the end of init, after both caches are loaded.
     */
    private boolean sdkInitialized = false; //sdk是否初始化
    private boolean debug = false;

    /**************************************************
     * 根据标签记录构建内存中的分类列表(注意：需要在LOCK状态使用)
     **************************************************/
    private void applyLabels(List<Prediction> scoreList, Long imageId, boolean persistence) {
        // Caller must hold lock. Predictions are first filtered: by customThreshold when enabled,
        // otherwise by LabelDictionary's per-label thresholds with 3.61 passed alongside the
        // table. The filtered list then decides where the image lands.
        if (scoreList != null && scoreList.size() > 0) {
            if (useCustomThreshold) {
                scoreList = Category.filterByThreshold(scoreList, customThreshold, customThreshold);
            } else {
                scoreList = Category.filterByLabelThresholds(scoreList, 3.61f, LabelDictionary.LABEL_THRESHOLDS);
            }
        }

        // With persistence, the image's stored category rows are deleted first, so the inserts
        // below replace them rather than adding to them.
        if (persistence) {
            recordDb.deleteCategoryForImage(imageId);
        }

        // An image goes into the label albums only if at least one prediction survives the filter
        // and the top one is not "other". An empty filtered list or a leading "other" puts it in
        // otherCategory with score 0 instead.
        if (scoreList != null && scoreList.size() >= 1 && !scoreList.get(0).getLabel().equals("other")) {
            for (Prediction s : scoreList) {
                // Each prediction is offered at three levels with the same confidence: label,
                // category, and the category's parent. updateCategoryScore skips any of these
                // names that LabelDictionary does not know.
                updateCategoryScore(imageId, s.getLabel(), s.getConfidence(), persistence);
                String t = s.getCategory();
                updateCategoryScore(imageId, t, s.getConfidence(), persistence);
                t = LabelDictionary.categoryOf(t);
                updateCategoryScore(imageId, t, s.getConfidence(), persistence);
            }
        } else {
            // otherCategory is not in categoryMap, so this image does not show up in outline, full
            // or search results.
            otherCategory.putScore(imageId, 0f);
            if (persistence) {
                recordDb.insertCategory(new CategoryInfo(imageId, "other", 0f));
            }
        }
    }

    /**************************************************
     * 根据指定的类别名称查找类别
     * @param enName 词语，如：dog, person
     **************************************************/
    private Album getCategoryByName(String enName) {
        // Looks up the canonical form of the name; the raw name is only used for logging. Returns
        // null when no album exists under the canonical name.
        String cat = LabelDictionary.canonicalLabel(enName);

        if (debug) {
            Log.d(TAG, "getCategory, categoryName: " + enName + " -> " + cat);
        }

        if (categoryMap.containsKey(cat)) {
            return categoryMap.get(cat);
        }
        return null;
    }

    /**************************************************
     * 删除图像的标签信息
     * @param imageId 图像ID
     **************************************************/
    private void detachLabel(Long imageId) {
        // Undoes applyLabels for one image in memory only. For each stored prediction it removes
        // the image from the label, category and parent-category albums, dropping any album left
        // empty. labelMap, otherCategory and the database are left untouched, so callers replace
        // or remove the labelMap entry themselves.
        if (!labelMap.containsKey(imageId)) {
            return;
        }

        LabelInfo info = labelMap.get(imageId);
        if (info == null) {
            return;
        }

        for (Prediction score : info.toScores()) {
            String label = score.getLabel();
            String catName;
            if (categoryMap.containsKey(label)) {
                Album category = categoryMap.get(label);
                category.removeScore(imageId);
                if (category.scoreCount() < 1) {
                    categoryMap.remove(label);
                }
            }

            catName = score.getCategory();
            if (categoryMap.containsKey(catName)) {
                Album category = categoryMap.get(catName);
                category.removeScore(imageId);
                if (category.scoreCount() < 1) {
                    categoryMap.remove(catName);
                }
            }

            catName = LabelDictionary.categoryOf(catName);
            if (categoryMap.containsKey(catName)) {
                Album category = categoryMap.get(catName);
                category.removeScore(imageId);
                if (category.scoreCount() < 1) {
                    categoryMap.remove(catName);
                }
            }
        }
    }

    /**************************************************
     * 删除图像的标签记录，并加入移除列表
     **************************************************/
    private void collectRemoved(List removeRecords, Long key, LabelInfo labelInfo) {
        // Deletes the image's label rows from the database. Removing the entry from labelMap is up
        // to the caller: removeImageRecords removes it directly, and syncCachedRecords clears the
        // whole map afterwards.
        recordDb.deleteLabelsForImage(key);
        removeRecords.add(labelInfo);
    }

    /**************************************************
     * 按给定图像列表同步标签缓存
     * @return 不在给定图像列表中、已被移除的标签记录
     **************************************************/
    private List<LabelInfo> syncCachedRecords(List<ImageRecord> images) {
        //清空已有缓存
        categoryMap.clear();
        // Caller must hold lock. Albums are emptied and labelMap is reloaded from the database, so
        // the comparison below runs against stored records rather than whatever was added in
        // memory.
        otherCategory.clearScores();
        loadLabels(false);

        //生成集合
        List<LabelInfo> exists = new ArrayList<>();
        List<LabelInfo> removed = new ArrayList<>();

        // Each matched image is moved out of labelMap into exists, so what remains afterwards
        // belongs to images absent from the given list. Example: the database holds ids 1, 2 and 3
        // and the list holds 2, 3 and 4. Id 1 is left over and its labels deleted, while 4 is
        // ignored.
        for (ImageRecord image: images) {
            if (labelMap.containsKey(image.getId())) {
                LabelInfo info = labelMap.get(image.getId());
                if (info != null) {
                    exists.add(info);
                }
                labelMap.remove(image.getId());
            }
        }

        if (labelMap.size() > 0) {
            labelMap.forEach((key, labelInfo) -> {
                collectRemoved(removed, key, labelInfo);
            });
        }

        //重新建立分类索引
        loadCategories();
        // Albums come back from the stored category rows. Only when none are stored are they
        // regenerated, and persisted, from the surviving label records.
        boolean hasCat = categoryMap.size() > 0;

        //保留存在于给定图像列表中的标签
        labelMap.clear();
        for (LabelInfo info: exists) {
            labelMap.put(info.imageId, info);
            if (!hasCat) { //分类缓存为空时重新生成
                applyLabels(info.toScores(), info.imageId, true);
            }
        }
        // Returns the records whose label rows were deleted; labelMap now holds only records of
        // images in the list.
        return removed;
    }

    /**************************************************
     * 图像分类
     * @param images 待处理的图像列表
     * @return 成功处理的图像列表（包含缓存中已存在标签的图像）
     **************************************************/
    private List<ImageRecord> classifyImages(List<ImageRecord> images, ProgressListener onProgress, ClassifyCallback onFinish) {
        // Runs on the worker thread started by startBackgroundClassify. The label cache is loaded
        // under the lock once; after that the lock is taken per image for each cache or album
        // change, so queries from other threads can run between images.
        List<ImageRecord> classified = new ArrayList<>();

        if (debug) {
            Log.d(TAG, "doAutoClassification ...");
        }

        lock.lock();
        loadLabels(false);
        lock.unlock();
        int total = images.size();
        int fail = 0;
        int success = 0;
        int current = 0;
        long start = System.currentTimeMillis();
        for (ImageRecord r : images) {
            // current counts from 1, so the first progress report is (total, 1) and the last is
            // (total, total).
            current++;

            if (onProgress != null) {
                onProgress.onProgress(TaskType.Classification, total, current);
            }

            boolean newAdded = true;
            LabelInfo thisLabels = labelMap.get(r.getId());
            List<Prediction> scores;
            // A stored record is reused only when its vModel is at least the current model
            // version. Missing or older records are classified again, and an older record's scores
            // are first detached from the albums.
            if (thisLabels == null || thisLabels.vModel < ModelConfig.DEFAULT.getVersion()) {
                if (thisLabels != null) {
                    lock.lock();
                    detachLabel(r.getId());
                    lock.unlock();
                }
                try {
                    scores = classifier.infer(r.getUri());
                    // An empty inference result becomes a single "other" prediction with score 0.
                    // The image still gets a stored record and, through applyLabels, lands in
                    // otherCategory.
                    if (scores.size() < 1) {
                        scores.add(new Prediction("other", 0f));
                    }
                    thisLabels = new LabelInfo();
                    thisLabels.setFromScores((int)r.getId(), scores);

                    //更新缓存
                    lock.lock();
                    // The record is written to the database before the cache, so an insert failure
                    // leaves labelMap without the new record and counts as a failed image.
                    try {
                        recordDb.insertLabel(thisLabels);
                        labelMap.put(r.getId(), thisLabels);
                    } finally {
                        lock.unlock();
                    }
                } catch (Exception e) {
                    if (debug) {
                        Log.i(TAG, e.getMessage(), e);
                    }
                    fail++;
                    continue;
                }
            } else {
                scores = thisLabels.toScores();
                newAdded = false;
            }

            // Reused records pass newAdded as false, so applyLabels only rebuilds the in-memory
            // albums and leaves their stored category rows as they are.
            success++;
            // The album update is done under the lock.
            lock.lock();
            applyLabels(scores, r.getId(), newAdded);
            lock.unlock();
            classified.add(r);
        }
        // Cleared before onFinish runs, so the callback can start another classification or record
        // check.
        backgroundTaskRunning = false;

        if(onFinish != null) {
            // Elapsed milliseconds since the loop started, including inference and lock waits.
            int cost = (int)(System.currentTimeMillis() - start);
            ResultCode result;
            // Any failed image makes the whole run Failed. For example, 10 images with one
            // inference exception report Failed along with the 9 classified images. Success
            // requires success to equal total.
            if (fail > 0) {
                result = ResultCode.Failed;
            } else if (success == total) {
                result = ResultCode.Success;
            } else {
                result = ResultCode.Interrupted;
            }
            onFinish.onFinished(result, cost, classified);
        }
        if (debug) {
            Log.d(TAG, "doAutoClassification finish -> process " + current + " images");
        }

        return classified;
    }

    /**************************************************
     * 将图像（ID）和分类信息添加到内存中的类别缓存中
     * @param imageId 图像ID
     * @param label 标签
     * @param score 分值
     **************************************************/
    private void updateCategoryScore(Long imageId, String label, float score, boolean persistence) {
        // Names unknown to LabelDictionary are ignored, and an album is created on first use.
        // Caller holds lock.
        if (LabelDictionary.isKnownLabel(label)) {
            if(!categoryMap.containsKey(label)){
                categoryMap.put(label, new Album(label));
            }

            Album category = categoryMap.get(label);
            // Each album keeps the highest score an image reached at that level and persists only
            // when the score rises. A 4.0 arriving after a 5.0 for the same image and album
            // changes nothing and writes no row.
            if (category != null && category.getScore(imageId) < score) {
                category.putScore(imageId,score);
                if (persistence) {
                    recordDb.insertCategory(new CategoryInfo(imageId, label, score));
                }
            }
        }
    }

    /**
     * Replaces both album caches with the stored category rows, keeping only names listed in
     * LabelDictionary.getLabels() plus "other". It does not touch labelMap.
     */
    private void loadCategories() {
        categoryMap.clear();
        otherCategory.clearScores();

        Map<String, Album> categories = recordDb.getCategoryMap();

        String[] names = LabelDictionary.getLabels();
        for (String c: names) {
            if (categories.containsKey(c)) {
                Album category = categories.get(c);
                if (category != null) {
                    categoryMap.put(c, category);
                }
            }
        }
        if(categories.containsKey("other")){
            Album category = categories.get("other");
            // Copied into the existing final album instead of replacing the field.
            otherCategory.copyFrom(category);
        }
        if(debug){
            Log.i(TAG, "loadCategoryOnce categoryMap size " + categoryMap.size() + ", other(negative) size: " + otherCategory.scoreCount());
        }
    }

    /**
     * Sets the display title to the name itself, or to its Chinese name from LabelDictionary when
     * simpleNames was read as true at init. Callers apply it to results of copy().
     */
    private void normalizeCategoryName(Album category) {
        String name = category.getName();
        if (simpleNames) {
            name = LabelDictionary.toChineseName(name);
        }
        category.setTitle(name);
    }

    /**
     * Waits 100 ms before classifying. An interrupt during the wait is only logged in debug mode,
     * and classification still runs.
     */
    private void runBackgroundClassify(List<ImageRecord> images, ProgressListener progressListener, ClassifyCallback callback) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            if (debug) {
                Log.d(TAG, e.getMessage(), e);
            }
        }

        classifyImages(images, progressListener, callback);
    }

    /**************************************************
     * 加载标签缓存
     * @param rebuild 是否需要重新构建内存中的分类缓存
     **************************************************/
    private void loadLabels(boolean rebuild) {
        // Caller holds lock, except during init. With rebuild, the albums are first reloaded from
        // stored category rows; labelMap is then reloaded from the database in every case.
        if (rebuild) {
            categoryMap.clear();
            otherCategory.clearScores();
            loadCategories();
        }

        long startTime = System.currentTimeMillis();
        long qTime;
        labelMap.clear();
        recordDb.loadLabelsInto(labelMap); //加载图像标签
        qTime = System.currentTimeMillis();

        boolean hasCat = categoryMap.size() > 0;
        // Albums are regenerated from labels, and written back as category rows, only when rebuild
        // was requested and no category rows were stored. When rows are present, the loaded albums
        // are kept.
        if (rebuild && !hasCat) {
            for(Map.Entry<Long, LabelInfo> r: labelMap.entrySet()) {
                LabelInfo info = r.getValue();
                applyLabels(info.toScores(), info.imageId, true);
            }
        }

        long endTime = System.currentTimeMillis();
        if(debug) {
            Log.d(TAG, "loadCacheLabels, cost " + (endTime - startTime) +
            " ms, query: " + (qTime - startTime) + " ms, generate: " + (endTime - qTime) + " ms");
            Log.i(TAG, "loadCacheLabels labelMap: " + labelMap.size() + ", generate Category: " + rebuild + ", categoryMap size: " + categoryMap.size());
        }
    }

    /**************************************************
     * 增加一条用户定制的标签记录
     * @param info Media Store图像信息
     * @param label 标签
     * @param score 置信度
     **************************************************/
    public boolean addCategoryRecord(ImageRecord info, String label, float score) {
        // Adds one user-supplied candidate to an image's record. Returns false before init, when
        // addCandidate rejects the candidate for an existing record, or when the database insert
        // fails.
        boolean ret;
        if (!sdkInitialized) {
            if (debug) {
                Log.d(TAG, "addCategoryRecord( " + label + ", " + score + ") -> SDK not init.");
            }
            return false;
        }

        lock.lock();

        // The record is taken from the cache, else from the first stored row for the image, else
        // created new.
        LabelInfo thisLabels = labelMap.get(info.getId());
        if (thisLabels == null) {
            List<LabelInfo> result = recordDb.getLabels(info.getId());
            if(result.size() > 0) {
                thisLabels = result.get(0);
            }
        }
        // For a new record the return value of addCandidate is not checked; the insert result
        // alone decides ret.
        if(thisLabels == null) {
            thisLabels = new LabelInfo();
            thisLabels.imageId = info.getId();
            thisLabels.addCandidate(label, score);
            ret = recordDb.insertLabel(thisLabels);
        } else {
            if (thisLabels.addCandidate(label, score)) {
                ret = recordDb.insertLabel(thisLabels);
            } else {
                ret = false;
            }
        }

        if (ret) {
            //更新缓存
            detachLabel(info.getId());
            // Memory is updated only after a successful insert. The old scores are detached from
            // the albums, the entry is replaced, and the full record is reapplied with
            // persistence, which rewrites the image's category rows.
            labelMap.put(info.getId(), thisLabels);
            applyLabels(thisLabels.toScores(), info.getId(), true);
            if (debug) {
                Log.d(TAG, "Success to add Category: " + label + ", score: " + score + " for image: " + info.getUri());
            }
        } else {
            Log.d(TAG, "Failed to add Category: " + label + ", score: " + score + " for image: " + info.getUri());
        }

        lock.unlock();

        return ret;
    }

    /**************************************************
     * 获取（合并下属词语的）大分类列表
     **************************************************/
    public List<Album> getOutlineCategories() {
        // Returns album copies with display titles for top-level category names only, in
        // LabelDictionary.getCategories() order. Names without an album or with no images are
        // skipped.
        if(!sdkInitialized) {
            if (debug) {
                Log.d(TAG, "outlineCategory -> SDK not init.");
            }
            return new ArrayList<>();
        }

        long s1 = 0;
        long t1 = 0,t2;

        if (debug) {
            s1 = System.currentTimeMillis();
            Log.d(TAG, "outlineCategory, wait lock ...");
        }
        lock.lock();
        if (debug) {
            t1 = System.currentTimeMillis();
            Log.d(TAG, "outlineCategory, categoryMap.size(): " + categoryMap.size());
        }

        List<Album> list = new ArrayList<>();

        String[] cat = LabelDictionary.getCategories();

        for (String c: cat) {
            if (categoryMap.containsKey(c)) {
                Album category = categoryMap.get(c);
                if(category != null && category.scoreCount() > 0) {
                    list.add(category.copy());
                }
            }
        }

        for (Album c : list) {
            normalizeCategoryName(c);
        }

        if (debug) {
            int idx = 0;
            t2 = System.currentTimeMillis();
            Log.d(TAG, "outlineCategory, wait lock: " + (t1 - s1) + " ms, cost: " + (t2 - t1) + " ms");
            for (Album c: list) {
                Log.d(TAG, "outlineCategory " + (++idx) + "." + c.getName() + "(" + c.getTitle() + "), amount: " + c.scoreCount());
            }
        }

        lock.unlock();

        return list;
    }

    /**************************************************
     * 根据关键词检索词语命中的类别
     * @param searchKey 用户输入的检索词语
     **************************************************/
    public List<Album> searchCategories(String searchKey) {
        int idx = 0;
        String searchText, label;
        if(!sdkInitialized) {
            if (debug) {
                Log.d(TAG, "allKeyWords -> SDK not init.");
            }
            return new ArrayList<>();
        }

        lock.lock();
        List<Album> list = new ArrayList<>();
        if (categoryMap.size() > 0) {
            if (debug)
                Log.i(TAG, "searchCategory --> searchKey: " + searchKey);
            // Each entry maps a matched search text to a label. The label's album, if present, is
            // returned as a copy tagged with that text, so several texts can yield several copies
            // of the same album.
            Map<String, String> keyMap = LabelDictionary.searchSynonyms(searchKey);
            if (keyMap.size() > 0) {
                for (Map.Entry<String, String> m : keyMap.entrySet()) {
                    searchText = m.getKey();
                    label = m.getValue();
                    if(debug) {
                        Log.d(TAG, "searchCategory --> find " + searchKey + " " + (++idx) + ". " + label + " : " + searchText);
                    }
                    Album c = null;
                    // The raw label must be a key of categoryMap and its canonical form must
                    // resolve through getCategoryByName; otherwise the entry is skipped.
                    if (categoryMap.containsKey(label)) {
                        c = getCategoryByName(label);
                    }
                    if (c != null) {
                        c = c.copy();
                        normalizeCategoryName(c);
                        c.setSearchText(searchText);
                        list.add(c);
                        if(debug) {
                            Log.d(TAG, "searchCategory --> match category: " + c.getName() + ", searchText: " + c.getSearchText());
                        }
                    } else {
                        if(debug) {
                            Log.d(TAG, "searchCategory --> skip " + searchKey + " " + (idx) + ". " + label + " : " + searchText);
                        }
                    }
                }
            }
        } else {
            if(debug) {
                Log.d(TAG, "searchCategory --> empty info!");
            }
        }
        lock.unlock();
        return list;
    }

    /**************************************************
     * 获取热门分类
     **************************************************/
    public List<Album> getHotCategories() {
        // Starts from getOutlineCategories and keeps only albums with at least 10 confidently
        // labelled images.
        if(!sdkInitialized) {
            if (debug) {
                Log.d(TAG, "hotCategory -> SDK not init.");
            }
            return new ArrayList<>();
        }

        List<Album> list = getOutlineCategories();
        List<Album> remove = new ArrayList<>();
        for(Album c: list) {
            int count = 0;
            // An image counts when three conditions hold. Its album score is above 5.01. Its top
            // stored label equals the album name, or maps to it through LabelDictionary.categoryOf
            // (case ignored). Its top score beats the second by more than 1.5. Example: top 6.2
            // with second 4.5 counts (margin 1.7); top 6.2 with second 5.0 does not (margin 1.2).
            List<Long> ids = c.idsAbove(5.01f);
            for(Long id: ids) {
                labelMap.containsKey(id);
                LabelInfo info = labelMap.get(id);
                if(info != null) {
                    if( (info.label1.equalsIgnoreCase(c.getName()) ||
                            LabelDictionary.categoryOf(info.label1).equalsIgnoreCase(c.getName()))
                            && (info.score1 - info.score2) > 1.5f) {
                        count++;
                    }
                }
            }
            // For example, an album with 12 images above 5.01, of which 9 pass the other checks,
            // is dropped.
            if (count < 10) {
                remove.add(c);
            }
        }
        list.removeAll(remove);

        if (debug) {
            int idx = 0;
            for (Album c: list) {
                Log.d(TAG, "hotCategory " + (++idx) + "." + c.getName() + "(" + c.getTitle() + "), hit amount: " + c.countAbove(5.01f));
            }
        }

        return list;
    }

    /**************************************************
     * 获取全部类别
     **************************************************/
    public List<Album> getAllCategories() {
        // Works like getOutlineCategories but iterates LabelDictionary.getLabels() instead of
        // getCategories(). The debug listing runs after the lock is released, on the copies.
        int idx = 0;
        if(!sdkInitialized) {
            if (debug) {
                Log.d(TAG, "allCategory -> SDK not init.");
            }
            return new ArrayList<>();
        }

        lock.lock();

        List<Album> list = new ArrayList<>();

        String[] cat = LabelDictionary.getLabels();

        for (String c: cat) {
            if (categoryMap.containsKey(c)) {
                Album category = categoryMap.get(c);
                if(category != null && category.scoreCount() > 0) {
                    list.add(category.copy());
                }
            }
        }

        for (Album c : list) {
            normalizeCategoryName(c);
        }

        lock.unlock();

        if (debug) {
            for (Album c: list) {
                Log.d(TAG, "allCategory " + (++idx) + "." + c.getName() + "(" + c.getTitle() + "), amount: " + c.scoreCount());
            }
        }

        return list;
    }

    /**************************************************
     * 统计系统中已处理的图像张数
     **************************************************/
    public int getProcessedImageCount() {
        // Counts processed images as the database reports them, not from labelMap.
        if(!sdkInitialized) {
            if (debug) {
                Log.d(TAG, "queryProcessedImageCount -> SDK not init.");
            }
            return 0;
        }
        int ret;

        lock.lock();
        ret = recordDb.countImages();
        lock.unlock();

        return ret;
    }

    /**************************************************
     * 列出已处理的图像ID列表
     **************************************************/
    public List<ImageRecord> getProcessedImages() {
        // Returns one ImageRecord per stored image id, built from the id alone.
        List<ImageRecord> ret = new ArrayList<>();
        List<Long> ids;

        if(!sdkInitialized) {
            if (debug) {
                Log.d(TAG, "queryProcessedImages -> SDK not init.");
            }
            return ret;
        }

        lock.lock();
        ids = recordDb.getImageIds();
        lock.unlock();

        for(Long id: ids) {
            ret.add(new ImageRecord(id));
        }

        return ret;
    }

    /**************************************************
     * 移除图像相关信息
     * @param images 图像ID列表
     * @return 缓存中的图像标签（用来比较存在于Media Store中的标签与实际处理的标签集合）
     **************************************************/
    public List<LabelInfo> removeImageRecords(List<ImageRecord> images) {
        // Deletes the stored labels of those given images that are present in labelMap, then
        // rebuilds both caches from the database. Images absent from the cache are skipped even if
        // rows exist for them.
        if(!sdkInitialized) {
            if (debug) {
                Log.d(TAG, "imageRecordRemove -> SDK not init.");
            }
            return new ArrayList<>();
        }

        lock.lock();

        // An empty cache is filled first so the lookups below see stored records.
        if (labelMap.size() < 1) {
            loadLabels(false);
        }

        List<LabelInfo> removeRecords = new ArrayList<>();

        for (ImageRecord r: images) {
            if (labelMap.containsKey(r.getId())) {
                LabelInfo labelInfo = labelMap.get(r.getId());
                collectRemoved(removeRecords, r.getId(), labelInfo);
                labelMap.remove(r.getId());
            }
        }

        //重新加载缓存图像的标签信息，以及重新构建内存中的分类缓存
        loadLabels(true);

        lock.unlock();

        // Returns the removed records as they were held in the cache before deletion.
        return removeRecords;
    }

    /**************************************************
     * 比较标签缓存与给定图像列表是否匹配
     * @param images 合法图像列表
     * @param callback 回调缓存中不在给定图像列表中的标签记录
     **************************************************/
    public void checkCategoryRecords(List<ImageRecord> images, RemovedRecordsCallback callback) {
        // Refused before init or while a background classification runs; the callback then gets an
        // empty list at once, on the calling thread.
        if(!sdkInitialized || backgroundTaskRunning) {
            if (debug) {
                if(!sdkInitialized) {
                    Log.d(TAG, "categoryRecordCheck -> SDK not init.");
                }
                if(backgroundTaskRunning) {
                    Log.d(TAG, "categoryRecordCheck failed -> doBackgroundAITask started.");
                }
            }
            if (callback != null) {
                callback.onRecordsRemoved(new ArrayList<>());
            }
            return;
        }

        if (debug) {
            Log.d(TAG, "categoryRecordCheck " + images.size() + " image");
        }

        long t1 = System.currentTimeMillis();

        //同步标签缓存
        lock.lock();
        // syncCachedRecords deletes the label rows of images missing from the list and rebuilds
        // the caches. The callback runs only after the lock is released.
        List<LabelInfo> removeRecords = syncCachedRecords(images);
        if (debug) {
            long t2 = System.currentTimeMillis();
            Log.d(TAG, String.format("categoryRecordCheck remove %d records, cost %d ms", removeRecords.size(), (t2 - t1)));
        }
        lock.unlock();

        //通知调用者
        if (callback != null) {
            callback.onRecordsRemoved(removeRecords);
        }
    }
    
    /**
     * Performs the same check as checkCategoryRecords, with the image list taken from the media
     * store. The flags are tested here and again in checkCategoryRecords.
     */
    public void checkAllImageRecords(RemovedRecordsCallback callback) {
        if(!sdkInitialized || backgroundTaskRunning) {
            if (debug) {
                if(!sdkInitialized) {
                    Log.d(TAG, "categoryRecordCheck -> SDK not init.");
                }
                if(backgroundTaskRunning) {
                    Log.d(TAG, "categoryRecordCheck failed -> doBackgroundAITask started.");
                }
            }
            if (callback != null) {
                callback.onRecordsRemoved(new ArrayList<>());
            }
            return;
        }

        long t1 = System.currentTimeMillis();

        List<ImageRecord> images;

        lock.lock();
        try {
            images = MediaStoreQuery.query(context);
        } catch (Exception e) {
            Log.e(TAG, "Failed to query image from Media Store: " + e.getMessage(), e);
            images = null;
        }
        lock.unlock();

        if (debug) {
            long t2 = System.currentTimeMillis();
            Log.d(TAG, String.format("categoryRecordCheck find %d images, cost %d ms", images != null ? images.size() : 0, (t2 - t1)));
        }

        // Only a successful query leads to reconciliation. Passing an empty list instead would
        // make syncCachedRecords delete every stored label record.
        if (images != null) {
            checkCategoryRecords(images, callback);
        } else if (callback != null) {
            callback.onRecordsRemoved(new ArrayList<>());
        }
    }

    /**************************************************
     * 在新的线程中对图像进行分类
     * @param images 合法图像列表
     * @param progressListener 进度回调
     * @param callback 完成(或异常)回调
     * @return 是否启动处理线程
     **************************************************/
    public boolean startBackgroundClassify(List<ImageRecord> images, ProgressListener progressListener, ClassifyCallback callback) {
        // Refused before init or while a run is active. The callback then receives Failed, 0 ms
        // and an empty list synchronously, and false is returned.
        if(!sdkInitialized || backgroundTaskRunning) {
            if (debug) {
                if(!sdkInitialized) {
                    Log.d(TAG, "doBackgroundAITask -> SDK not init.");
                }
                if(backgroundTaskRunning) {
                    Log.d(TAG, "doBackgroundAITask already started.");
                }
            }
            if (callback != null) {
                callback.onFinished(ResultCode.Failed, 0, new ArrayList<>());
            }
            return false;
        }

        // The flag is set on the calling thread before the worker starts, so a second call
        // arriving after this point is refused.
        backgroundTaskRunning = true;
        if(debug) {
            Log.d(TAG, "doBackgroundAITask .... ");
        }
        // progressListener and callback are invoked on this new thread, not on the caller's.
        new Thread(() -> {
            runBackgroundClassify(images, progressListener, callback);
        }).start();
        return true;
    }

    /**************************************************
     * 获取SDK版本
     **************************************************/
    public String getVersion() {
        return "V1.0.2.20240423_A";
    }

    /**************************************************
     * 图像分类模块初始化
     * @param context 上下文
     * @param debug 是否记录调试用日志
     **************************************************/
    public void init(Context context, boolean debug) {
        // The classifier and repository are built before any cache load, and sdkInitialized is set
        // last, so public methods stay disabled until both caches are filled.
        this.debug = debug;
        this.context = context;

        Log.i(TAG, "Category SDK Init With Version: " + getVersion());

        long start = System.currentTimeMillis();
        classifier = new CategorySupport(context, debug);
        recordDb = new LabelRepository(context, debug);
        simpleNames = ConfigStore.readSimpleNames(context, debug);

        long t1 = System.currentTimeMillis();

        Log.d(TAG, "Category SDK init --> start load category ...");
        loadCategories();
        long t2 = System.currentTimeMillis();

        // Stored category rows are used as they are. Without any, loadLabels(true) regenerates the
        // albums from the stored labels and persists them.
        if (categoryMap.size() > 0) {
            loadLabels(false);
        } else {
            loadLabels(true);
        }

        sdkInitialized = true;

        long end = System.currentTimeMillis();
        Log.d(TAG, "Category SDK init, cost " + (end - start) + " ms, labels " + (end - t2) + " ms, category " + (t2 - t1) + " ms");
    }
}
