/*
 * Collects a participant's interest categories as the last step of a registration form, then sends
 * the whole registration. onCreate resolves the event slug and loads the saved interest ids into
 * categoriesIds. onActivityCreated builds one card per parent category, with a checkbox row for
 * each subcategory; each checkbox listener adds its id to that same list or removes it. On save,
 * the list is checked with hasRequiredLoginOptionSuperCategoriesNotSelected. If that passes,
 * connect copies the form values from the arguments into a PersonCategory and a User, and
 * doRequest posts them.
 */
package net.lanranor.appgrade.login

import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.contentmanager.RequestParams
import net.lanranor.contentmanager.RestManager
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback
import net.lanranor.contentmanager.callback.put.jsonbody.PersonCategory
import net.lanranor.database.AppgradeDatabase
import net.lanranor.model.Category
import net.lanranor.model.User
import net.lanranor.util.ResourceManager
import net.lanranor.views.BorderlessButton
import net.lanranor.views.Toast

open class FormInterestFragment : FormCallbackFragment() {
    /**
     * Participant id for the resolved slug, read in onCreate and copied into person.id by connect.
     */
    private var personId: Long = 0
    /**
     * Filled in by connect and attached to mUser; the same instance is reused on every save.
     */
    private val person = PersonCategory()
    private var userId = ""
    /**
     * Selected category ids: seeded from the stored interests, changed by the checkbox listeners,
     * and read by the save check and by connect.
     */
    private var categoriesIds = ArrayList<Long>()
    /**
     * Subcategories grouped by parent id; getSubcategories rebuilds it before the rows are drawn.
     */
    private var categoriesMap = HashMap<Long, ArrayList<Category>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A slug in the arguments takes precedence; newInstance omits the key when given an empty
        // slug, which leads to the current event slug.
        if (arguments != null && arguments!!.containsKey(EVENT_SLUG)) {
            mEventSlug = arguments!!.getString(EVENT_SLUG)
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug()
        }

        // Both lookups are per slug, so they must follow the slug resolution above.
        personId = User.getParticipantId(mEventSlug)
        userId = User.getUserId(mEventSlug)

        // Recupera as categorias de interesse do usuario.
        val cursor = AppgradeDatabase.getInstance().retrieveMyInterests(mEventSlug)
        while (cursor.moveToNext()) {
            categoriesIds.add(
                cursor.getLong(
                    cursor.getColumnIndex(
                        "category_id"
                    )
                )
            )
        }
        cursor.close()
    }

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns null when no inflater is passed.
        return inflater?.inflate(R.layout.fragment_form_register_interest, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (view!!.findViewById<View>(R.id.interestMessageDescription) as TextView).text = ResourceManager.getString(
            R.string.login_form_interest_description,
            mEventSlug
        )

        (view!!.findViewById<View>(R.id.saveButton) as BorderlessButton).text =
            ResourceManager.getString(
                R.string.login_form_button,
                mEventSlug
            )

        (view!!.findViewById<View>(R.id.saveButton) as BorderlessButton).setOnClickListener {
            // Runs against the live categoriesIds, so it reflects every checkbox click made so
            // far.
            if (AppgradeDatabase.getInstance()
                    .hasRequiredLoginOptionSuperCategoriesNotSelected(
                        mEventSlug,
                        categoriesIds
                    )
            ) {
                // Only a message is shown in this branch; no request is sent.
                Toast.makeText(
                    activity, ResourceManager.getString(
                        R.string.login_form_interest_empty,
                        mEventSlug
                    ), 0
                ).show()
            } else {
                connect()
            }
        }

        // Needs view to be non-null, since the cards are added to interestCardList inside it.
        createParentCategoryRows()
    }

    /**
     * Reads every form field from arguments; Bundle.getString yields null for any key that is
     * absent.
     */
    private fun connect() {
        // Create a person instance
        person.id = personId
        person.type = "participant"
        person.name = arguments!!.getString(NAME)
        person.email = arguments!!.getString(EMAIL)
        person.phone = arguments!!.getString(PHONE)
        person.info = arguments!!.getString(INFO)
        person.jobTitle = arguments!!.getString(JOB_TITLE)

        // The meta object is taken from person, changed, then assigned back.
        val meta = person.meta
        meta.companyName = arguments!!.getString(COMPANY)
        person.meta = meta

        // The selected ids become the person's categories.
        person.category = categoriesIds

        mUser = User()
        mUser.person = person
        // The email serves as the login name.
        mUser.name = arguments!!.getString(EMAIL)
        mUser.password = arguments!!.getString(PASSWORD)

        // A hyperlink is built only for a non-empty LinkedIn URL; an empty string adds nothing.
        if (!TextUtils.isEmpty(arguments!!.getString(LINKEDIN_URL))) {
            val hyperlinks = person.hyperlink
            val hyperlink = person.createHyperlink()
            // The name and icon come from slug-specific resources; only the URL comes from the
            // form.
            hyperlink.name = ResourceManager.getString(R.string.hyperlink_linkedin_name, mEventSlug)
            hyperlink.icon = ResourceManager.getString(R.string.hyperlink_linkedin_icon, mEventSlug)
            hyperlink.url = arguments!!.getString(LINKEDIN_URL)
            hyperlinks.add(hyperlink)
        }
        doRequest()
    }

    /**
     * Registers the login receiver before sending the request, so it is listening for
     * "form_login_broadcast" by the time the callback can answer.
     */
    override fun doRequest() {
        LocalBroadcastManager.getInstance(activity!!)
            .registerReceiver(mLoginReceiver, IntentFilter("form_login_broadcast"))
        baseActivity!!.showProgressDialog(ResourceManager.getString(R.string.login_loading, mEventSlug))

        // The client's base path ends with the resolved slug.
        val request = RestManager.createRalfClient(
            "https://events-api.example/api/v1_1/event/" + mEventSlug,
            120
        )
        val params = RequestParams(request, false)
        // The slug is also carried on the params passed to the callback.
        params.eventSlug = mEventSlug

        // The second argument is true only when mUser has no person attached.
        params.request.userAttendee(
            mUser, if (mUser.person == null) true else false,
            params.source, UserAttendeeCallback(
                params, mUser
            )
        )
    }

    /**
     * Calls getSubcategories first so the map is current. A parent with no subcategories gets no
     * card: if parent 5 has subcategories 11 and 12 and parent 6 has none, only one card with two
     * rows is drawn.
     */
    private fun createParentCategoryRows() {
        getSubcategories()
        val cursorParent = AppgradeDatabase.getInstance()
            .retrieveLoginOptionSuperCategories(mEventSlug)
        while (cursorParent.moveToNext()) {
            val parentCategoryId =
                cursorParent.getLong(cursorParent.getColumnIndex("_id"))
            val parentCategoryName =
                cursorParent.getString(cursorParent.getColumnIndex("name"))

            val categories = categoriesMap[parentCategoryId]
            if (categories != null) {
                val viewCardCategory =
                    activity!!.layoutInflater.inflate(R.layout.view_category, null)

                val linearLayout =
                    viewCardCategory.findViewById<View>(R.id.linearLayoutTextViews) as LinearLayout

                val viewTitle = viewCardCategory.findViewById<View>(R.id.textViewTitle) as TextView
                viewTitle.text = parentCategoryName
                viewTitle.setTextColor(AppgradeApplication.listSectionColor)

                // The card is attached before its rows are filled; rows go into the card's
                // linearLayout, not the outer list.
                view!!.findViewById<LinearLayout>(R.id.interestCardList).addView(
                    viewCardCategory
                )

                for (category in categories) {
                    val categoryView =
                        activity!!.layoutInflater.inflate(R.layout.row_category, null)

                    val categoryColor =
                        categoryView.findViewById<View>(R.id.category_color) as ImageView
                    val categoryName = categoryView.findViewById<View>(R.id.category_id) as TextView
                    val categoryCheckBox =
                        categoryView.findViewById<View>(R.id.checkBox_id) as CheckBox

                    // The colour filter is set only for a non-empty colour; a non-empty value that
                    // Color.parseColor cannot read makes it throw.
                    if (!TextUtils.isEmpty(category.color)) {
                        categoryColor.background.colorFilter = PorterDuffColorFilter(
                            Color.parseColor(category.color),
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }

                    categoryName.text = category.name

                    // The initial state comes from categoriesIds, so stored interests start out
                    // checked.
                    categoryCheckBox.isChecked = categoriesIds.contains(category.id)

                    // Each row gets its own listener bound to that category's id.
                    categoryCheckBox.setOnClickListener(
                        OnCheckBoxClickListener(
                            category.id,
                            category.name
                        )
                    )
                    linearLayout.addView(categoryView)
                }
            }
        }
        // The parent cursor is closed only after all cards and rows are built.
        cursorParent.close()
    }


    /**
     * Replaces categoriesMap with a fresh map, grouping each subcategory row under its parent
     * column; within a group, order follows the cursor.
     */
    private fun getSubcategories() {
        categoriesMap = HashMap()
        val cursor =
            AppgradeDatabase.getInstance().retrieveLoginOptionSubCategories(mEventSlug)
        while (cursor.moveToNext()) {
            val category = Category()
            category.id = cursor.getLong(cursor.getColumnIndex("_id"))
            category.name = cursor.getString(cursor.getColumnIndex("name"))
            category.info = cursor.getString(cursor.getColumnIndex("info"))
            category.parent =
                cursor.getLong(cursor.getColumnIndex("parent"))
            category.color =
                cursor.getString(cursor.getColumnIndex("color"))

            // The first subcategory seen for a parent creates that parent's list and stores it in
            // the map.
            var categories = categoriesMap[category.parent]

            if (categories == null) {
                categories = ArrayList()
                categoriesMap[category.parent] = categories
            }

            categories.add(category)
        }
        cursor.close()
    }

    /**
     * Keeps categoriesIds in step with one checkbox; the category name is stored but onClick uses
     * only the id.
     */
    inner class OnCheckBoxClickListener(
        internal var id: Long,
        internal var category: String
    ) :
        View.OnClickListener {
        override fun onClick(view: View) {
            // The clicked view is the checkbox itself, and findViewById returns the view itself
            // when its own id matches.
            val checkBox = view.findViewById<View>(R.id.checkBox_id) as CheckBox
            if (checkBox.isChecked) {
                // The contains guard keeps the list free of duplicates; remove with a Long removes
                // the matching element, not an index.
                if (!categoriesIds.contains(id)) categoriesIds.add(id)
            } else {
                if (categoriesIds.contains(id)) categoriesIds.remove(id)
            }
        }
    }

    /**
     * Keys under which newInstance stores the form values that onCreate and connect read back.
     */
    companion object {
        val EVENT_SLUG = "eventSlug"
        val NAME = "name"
        val EMAIL = "email"
        val PASSWORD = "password"
        val PHONE = "phone"
        val INFO = "info"
        val JOB_TITLE = "jobTitle"
        val COMPANY = "company"
        val LINKEDIN_URL = "linkedin_url"

        /**
         * Must be used to create the fragment, since connect reads every one of these keys from
         * arguments.
         */
        fun newInstance(
            eventSlug: String, name: String,
            email: String, password: String,
            phone: String, info: String,
            jobTitle: String, company: String,
            linkedinUrl: String
        ): FormInterestFragment {
            val formRegisterInterest = FormInterestFragment()

            // The slug is put only when one is given. Without one, onCreate falls back to the
            // current event slug.
            val args = Bundle()
            // The bundle is attached first, so every later put writes into the fragment's own
            // arguments.
            formRegisterInterest.arguments = args
            if (!TextUtils.isEmpty(eventSlug)) {
                formRegisterInterest.arguments!!.putString(EVENT_SLUG, eventSlug)
            }
            formRegisterInterest.arguments!!.putString(NAME, name)
            formRegisterInterest.arguments!!.putString(EMAIL, email)
            formRegisterInterest.arguments!!.putString(PASSWORD, password)
            formRegisterInterest.arguments!!.putString(PHONE, phone)
            formRegisterInterest.arguments!!.putString(INFO, info)
            formRegisterInterest.arguments!!.putString(JOB_TITLE, jobTitle)
            formRegisterInterest.arguments!!.putString(COMPANY, company)
            formRegisterInterest.arguments!!.putString(LINKEDIN_URL, linkedinUrl)

            return formRegisterInterest
        }
    }
}
