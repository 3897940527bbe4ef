/*
 * Runs one screen of a word-to-picture matching game: each round shows four pictures on the right
 * and the same four spellings, shuffled, on the left. onCreate reads the starting offset and level
 * from the intent, binds the views and waits briefly before building the first round with
 * setupRound. LineDrawing receives this activity through setAct and calls selectWordAt with touch
 * coordinates; the result is kept in the ivUsed fields and their flags. The GameCallbacks methods,
 * called from the dialog, move on to the next four words, rebuild the same round or close the
 * screen.
 */
package com.belveren.twopiconewordmatching

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.dialogs.BannerAd
import app.dialogs.CloseDialog
import app.dialogs.GameCallbacks
import app.dialogs.SoundPlayer
import java.util.ArrayList

class MainActivityMatching : AppCompatActivity(), GameCallbacks {

    internal lateinit var application: MainTTSApplication
    private lateinit var llToolBar: LinearLayout
    private lateinit var llWordsLeft: LinearLayout
    private lateinit var llWordsRight: LinearLayout
    private lateinit var ivLeft1: TextView
    private lateinit var ivLeft2: TextView
    private lateinit var ivLeft3: TextView
    private lateinit var ivLeft4: TextView
    private lateinit var levelText: TextView
    private lateinit var ivRight1: ImageView
    private lateinit var ivRight2: ImageView
    private lateinit var ivRight3: ImageView
    private lateinit var ivRight4: ImageView
    private lateinit var ivUsedLeft: TextView
    private lateinit var ivUsedRight: ImageView

    /**
     * Each flag turns true in selectWordAt once a word or picture has been hit; nothing in this
     * class sets it back to false.
     */
    @JvmField var usedLeftSet = false
    @JvmField var usedRightSet = false
    lateinit var lineDrawing: LineDrawing

    private var toolBarHeight = 0
    /**
     * Holds the current round's four spellings in array order; setupRound rebuilds it, and later
     * shuffling of the left column does not touch it.
     */
    private var shownSpellings = ArrayList<String>()
    @JvmField var usedLeftIds = ArrayList<Int>()
    @JvmField var usedRightIds = ArrayList<Int>()
    @JvmField var matchFlags = ArrayList<Boolean>()

    private lateinit var spellings: Array<String>

    /**
     * Index of the first of the four consecutive entries in spellings and imageResIds that the
     * current round uses.
     */
    private var wordOffset = 0
    /**
     * Zero-based level; the screen shows it plus one.
     */
    @JvmField var levelIndex = 0
    @JvmField var starCount = 0
    @JvmField var wrongCount = 0
    lateinit var closeDialog: CloseDialog
    @JvmField var soundPlayer: SoundPlayer? = null

    /**
     * Read in parallel with spellings: setupRound takes both at the same index, so entry i is the
     * picture shown for spelling i.
     */
    private val imageResIds: Array<Int> = arrayOf(
        R.drawable.used_1, R.drawable.used_2, R.drawable.used_3,
        R.drawable.used_4, R.drawable.used_5, R.drawable.used_6,
        R.drawable.used_7, R.drawable.used_8, R.drawable.used_9,
        R.drawable.used_10, R.drawable.used_11, R.drawable.used_12,
        R.drawable.used_13, R.drawable.used_14, R.drawable.used_15,
        R.drawable.used_16, R.drawable.used_17, R.drawable.used_18,
        R.drawable.used_19, R.drawable.used_20, R.drawable.used_21,
        R.drawable.used_22, R.drawable.used_23, R.drawable.used_24,
        R.drawable.used_25, R.drawable.used_26, R.drawable.used_27,
        R.drawable.used_28, R.drawable.used_29, R.drawable.used_30,
        R.drawable.used_31, R.drawable.used_32, R.drawable.used_33,
        R.drawable.used_34, R.drawable.used_35, R.drawable.used_36,
        R.drawable.used_37, R.drawable.used_38, R.drawable.used_39,
        R.drawable.used_40, R.drawable.used_41, R.drawable.used_42,
        R.drawable.used_43, R.drawable.used_44, R.drawable.used_45,
        R.drawable.used_46, R.drawable.used_47, R.drawable.used_48,
        R.drawable.used_49, R.drawable.used_50, R.drawable.used_51,
        R.drawable.used_52, R.drawable.used_53, R.drawable.used_54,
        R.drawable.used_55, R.drawable.used_56, R.drawable.used_57,
        R.drawable.used_58, R.drawable.used_59, R.drawable.used_60,
        R.drawable.used_61, R.drawable.used_62, R.drawable.used_63,
        R.drawable.used_64, R.drawable.used_65, R.drawable.used_66,
        R.drawable.used_67, R.drawable.used_68, R.drawable.used_69,
        R.drawable.used_70, R.drawable.used_71, R.drawable.used_72,
        R.drawable.used_73, R.drawable.used_74, R.drawable.used_75,
        R.drawable.used_76, R.drawable.used_77, R.drawable.used_78,
        R.drawable.used_79, R.drawable.used_80, R.drawable.used_81,
        R.drawable.used_82, R.drawable.used_83, R.drawable.used_84,
        R.drawable.used_85, R.drawable.used_86, R.drawable.used_87,
        R.drawable.used_88, R.drawable.used_89, R.drawable.used_90,
        R.drawable.used_91, R.drawable.used_92, R.drawable.used_93,
        R.drawable.used_94, R.drawable.used_95, R.drawable.used_96,
        R.drawable.used_97, R.drawable.used_98, R.drawable.used_99,
        R.drawable.used_100, R.drawable.used_101, R.drawable.used_102,
        R.drawable.used_103, R.drawable.used_104, R.drawable.used_105,
        R.drawable.used_106, R.drawable.used_107, R.drawable.used_108,
        R.drawable.used_109, R.drawable.used_110, R.drawable.used_111,
        R.drawable.used_112, R.drawable.used_113, R.drawable.used_114,
        R.drawable.used_115, R.drawable.used_116, R.drawable.used_117,
        R.drawable.used_118, R.drawable.used_119, R.drawable.used_120,
        R.drawable.used_121, R.drawable.used_122, R.drawable.used_123,
        R.drawable.used_124, R.drawable.used_125, R.drawable.used_126,
        R.drawable.used_127, R.drawable.used_128, R.drawable.used_129,
        R.drawable.used_130, R.drawable.used_131, R.drawable.used_132,
        R.drawable.used_133, R.drawable.used_134, R.drawable.used_135,
        R.drawable.used_136, R.drawable.used_137, R.drawable.used_138,
        R.drawable.used_139, R.drawable.used_140, R.drawable.used_141,
        R.drawable.used_142, R.drawable.used_143, R.drawable.used_144,
        R.drawable.used_145, R.drawable.used_146, R.drawable.used_147,
        R.drawable.used_148, R.drawable.used_149, R.drawable.used_150,
        R.drawable.used_151, R.drawable.used_152, R.drawable.used_153,
        R.drawable.used_154, R.drawable.used_155, R.drawable.used_156,
        R.drawable.used_157, R.drawable.used_158, R.drawable.used_159,
        R.drawable.used_160, R.drawable.used_161, R.drawable.used_162,
        R.drawable.used_163, R.drawable.used_164, R.drawable.used_165,
        R.drawable.used_166, R.drawable.used_167, R.drawable.used_168,
        R.drawable.used_169, R.drawable.used_170
    )

    /**
     * Resets the per-round state and lines, then fills both columns from wordOffset. Each
     * right-hand picture and each left-hand word carries its spelling as its tag, so a word and
     * its picture share the same tag.
     */
    private fun setupRound() {
        val words = ArrayList<String>()

        val pics = ArrayList<Int>()

        shownSpellings.clear()
        usedLeftIds.clear()
        usedRightIds.clear()

        // Clear all drawn lines
        val lineSlots = lineDrawing.lineStartX.size
        // Zeroes the start and end points of every stored line slot, which clears all lines drawn
        // in the previous round. It also resets the current stroke and its position counter.
        for (i in 0 until lineSlots) {
            lineDrawing.lineStartX[i] = 0.0f
            lineDrawing.lineStartY[i] = 0.0f
            lineDrawing.lineEndX[i] = 0.0f
            lineDrawing.lineEndY[i] = 0.0f
            lineDrawing.startX = 0.0f
            lineDrawing.startY = 0.0f
            lineDrawing.endX = 0.0f
            lineDrawing.endY = 0.0f
            lineDrawing.isCleared = true
            lineDrawing.currPos = 0
            lineDrawing.invalidate()
        }

        // For example, levelIndex 0 is shown as "Level: 1".
        levelText.text = "Level: ${levelIndex + 1}"

        // Uses entries wordOffset to wordOffset + 3. For example, offset 8 uses indices 8, 9, 10
        // and 11. Both arrays must have that many entries, or the lookup throws an index
        // exception.
        shownSpellings.add(spellings[wordOffset])
        shownSpellings.add(spellings[wordOffset + 1])
        shownSpellings.add(spellings[wordOffset + 2])
        shownSpellings.add(spellings[wordOffset + 3])
        words.add(spellings[wordOffset])
        words.add(spellings[wordOffset + 1])
        words.add(spellings[wordOffset + 2])
        words.add(spellings[wordOffset + 3])
        pics.add(imageResIds[wordOffset])
        pics.add(imageResIds[wordOffset + 1])
        pics.add(imageResIds[wordOffset + 2])
        pics.add(imageResIds[wordOffset + 3])
        // Pictures and their tags are set before the shuffle, so the right column always stays in
        // array order.
        ivRight1.setImageResource(pics[0])
        ivRight2.setImageResource(pics[1])
        ivRight3.setImageResource(pics[2])
        ivRight4.setImageResource(pics[3])
        ivRight1.tag = words[0]
        ivRight2.tag = words[1]
        ivRight3.tag = words[2]
        ivRight4.tag = words[3]
        // Only the left-hand words are shuffled. The tags already set on the pictures are
        // unaffected, and so the left and right positions no longer line up one to one.
        words.shuffle()
        // The text gets a space on each side; the tag set below holds the bare spelling.
        ivLeft1.text = " ${words[0]} "
        ivLeft2.text = " ${words[1]} "
        ivLeft3.text = " ${words[2]} "
        ivLeft4.text = " ${words[3]} "
        ivLeft1.tag = words[0]
        ivLeft2.tag = words[1]
        ivLeft3.tag = words[2]
        ivLeft4.tag = words[3]
    }

    /**
     * The back button does not close the screen directly: it opens the exit dialog, and leaving
     * happens only through onExitConfirmed.
     */
    override fun onBackPressed() {
        val strYesExit = resources.getString(R.string.exitYes)
        val strNoExit = resources.getString(R.string.exitNo)
        closeDialog.show("", "", strYesExit, strNoExit, "", "EXIT")
    }

    private lateinit var llAds: LinearLayout
    private var bannerAd: BannerAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_matching)
        application = applicationContext as MainTTSApplication
        // The two extras are read separately. The start offset is not derived from the level here,
        // unlike in onLevelCleared.
        wordOffset = intent.getIntExtra("LEVEL", 0)
        levelIndex = intent.getIntExtra("LEVEL_ORG", 0)
        llAds = findViewById(R.id.ll_ads)
        llToolBar = findViewById(R.id.ll_toolbar)
        llWordsLeft = findViewById(R.id.ll_words_left)
        llWordsRight = findViewById(R.id.ll_words_right)
        levelText = findViewById(R.id.iv_level)
        ivLeft1 = findViewById(R.id.iv_left1)
        ivLeft2 = findViewById(R.id.iv_left2)
        ivLeft3 = findViewById(R.id.iv_left3)
        ivLeft4 = findViewById(R.id.iv_left4)
        ivRight1 = findViewById(R.id.iv_right1)
        ivRight2 = findViewById(R.id.iv_right2)
        ivRight3 = findViewById(R.id.iv_right3)
        ivRight4 = findViewById(R.id.iv_right4)
        lineDrawing = findViewById(R.id.iv_line)
        // Gives the drawing view a reference to this activity, so its touches can reach
        // selectWordAt and the selection fields.
        lineDrawing.setAct(this)

        application.adsHelper?.show(this)

        // Must be created here, because onPause, onResume and onDestroy reach closeDialog.helper
        // without a null check.
        closeDialog = CloseDialog(this, this, false, application.premiumUnlocked)
        // bannerAd stays null when premiumUnlocked is false, which is why the lifecycle methods
        // use safe calls on it.
        if (application.premiumUnlocked) {
            bannerAd = BannerAd(this, false)
            llAds.addView(bannerAd?.helper)
        }
        soundPlayer = SoundPlayer(this)

        // Loaded before the delayed task below, which needs spellings when it calls setupRound.
        spellings = resources.getStringArray(R.array.image_name)
        // Waits 100 ms so the toolbar has been laid out before its height is read. Until this runs
        // toolBarHeight is 0 and no round exists, so the first round appears only after the delay.
        Handler(Looper.getMainLooper()).postDelayed({
            toolBarHeight = llToolBar.height
            setupRound()
        }, 100)
    }

    /**
     * Forwards each lifecycle step to the banner, if there is one, and to the dialog's helper.
     */
    override fun onDestroy() {
        super.onDestroy()
        bannerAd?.helper?.destroy()
        closeDialog.helper.destroy()
    }

    override fun onPause() {
        super.onPause()
        bannerAd?.helper?.pause()
        closeDialog.helper.pause()
    }

    override fun onResume() {
        super.onResume()
        bannerAd?.helper?.resume()
        closeDialog.helper.resume()
    }

    override fun onDialogDismissed() {
    }

    override fun onExitConfirmed() {
        finish()
    }

    /**
     * Advances to the next block of four words. For example, level 5 becomes level 6, and the
     * offset becomes 24, so spellings 24 to 27 are used.
     */
    override fun onLevelCleared() {
        levelIndex++
        wordOffset = levelIndex * 4
        // Reaching level index 42 ends the screen instead of building another round.
        if (levelIndex >= 42) {
            // All levels complete, exit
            finish()
        } else {
            application.adsHelper?.show(this)
            setupRound()
        }
    }

    /**
     * wordOffset is unchanged, so the same four words return. Only the left-hand order can differ,
     * because setupRound shuffles them again.
     */
    override fun onRetry() {
        application.adsHelper?.show(this)
        setupRound()
    }

    /**
     * Both getters read lateinit fields. Calling one before selectWordAt has set the matching
     * field throws, so check usedLeftSet or usedRightSet first.
     */
    fun getIvUsedLeft(): TextView {
        return ivUsedLeft
    }

    fun getIvUsedRight(): ImageView {
        return ivUsedRight
    }

    // Marks the word on the left or the picture on the right that lies under the given point
    fun selectWordAt(x: Float, y: Float) {
        // Set when a left-hand word is hit, so that the right-hand column is not searched as well.
        var selected = false
        val childLeftWords = llWordsLeft.childCount
        // Builds each child's rectangle from its position in the window and its size. If more than
        // one child contains the point, the last one found is the one kept.
        for (i in 0 until childLeftWords) {
            val location = IntArray(2)
            llWordsLeft.getChildAt(i).getLocationInWindow(location)
            val left = location[0]
            // The toolbar height is subtracted so the rectangle uses the same vertical origin as
            // the incoming coordinates.
            val top = location[1] - toolBarHeight
            val bottom = top + llWordsLeft.getChildAt(i).height
            val right = left + llWordsLeft.getChildAt(i).width
            // Both ranges include their ends, so a point exactly on an edge counts as a hit.
            if (x in left.toFloat()..right.toFloat() &&
                y in top.toFloat()..bottom.toFloat()
            ) {
                ivUsedLeft = llWordsLeft.getChildAt(i) as TextView
                usedLeftSet = true
                selected = true
            }
        }

        // The right-hand column is checked only when no word was hit. A miss on both sides leaves
        // the earlier selection and flags as they were.
        if (!selected) {
            val childRightWords = llWordsRight.childCount
            for (i in 0 until childRightWords) {
                val location = IntArray(2)
                llWordsRight.getChildAt(i).getLocationInWindow(location)
                val left = location[0]
                val top = location[1] - toolBarHeight
                val bottom = top + llWordsRight.getChildAt(i).height
                val right = left + llWordsRight.getChildAt(i).width
                if (x in left.toFloat()..right.toFloat() &&
                    y in top.toFloat()..bottom.toFloat()
                ) {
                    // Assumes every child of the right-hand layout is an ImageView; any other
                    // child type would make this cast throw.
                    ivUsedRight = llWordsRight.getChildAt(i) as ImageView
                    usedRightSet = true
                }
            }
        }
    }

}
