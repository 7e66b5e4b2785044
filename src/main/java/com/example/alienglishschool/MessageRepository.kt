package com.example.alienglishschool

import com.example.alienglishschool.supa.DocumentSnapshot
import com.example.alienglishschool.supa.FirebaseFirestore

// Data layer for the school-wide messaging system. One `messages` document per
// sent message; a conversation (thread) between two parties is every document
// sharing a deterministic threadId. Fetching and sending are try/caught so a
// permission or network failure is recorded instead of thrown.
object MessageRepository {

    private const val COLLECTION = "messages"

    // The office / admin shows up in contact lists under this fixed token.
    const val ADMIN_TOKEN = "admin"

    /**
     * This is a getter, so getInstance() is called on every access rather than once when the
     * object is created.
     */
    private val db get() = FirebaseFirestore.getInstance()

    // Participant tokens: a role prefix plus the linked Peyv id.
    fun teacherToken(teacherId: String) = "teacher:$teacherId"
    fun studentToken(studentId: String) = "student:$studentId"
    fun parentToken(parentId: String) = "parent:$parentId"

    // Participant token for the signed-in user, based on role + their linked Peyv
    // id. "" if the user isn't linked to a directory record.
    fun myToken(user: AppUser? = PeyvSession.current): String {
        if (user == null) return ""
        // An unknown role yields "", which makes both mine() and send() return without doing
        // anything.
        return when (user.role) {
            "teacher" -> user.teacherId.takeIf { it.isNotBlank() }?.let(::teacherToken).orEmpty()
            "student" -> user.studentId.takeIf { it.isNotBlank() }?.let(::studentToken).orEmpty()
            "parent" -> user.parentId.takeIf { it.isNotBlank() }?.let(::parentToken).orEmpty()
            "admin" -> ADMIN_TOKEN
            else -> ""
        }
    }

    // Deterministic conversation id for a pair of participant tokens — the same for
    // both sides, so every message between two people lands in one thread.
    fun threadIdFor(a: String, b: String): String = listOf(a, b).sorted().joinToString("|")

    /**
     * Missing fields fall back to defaults. A message with no createdAt reads as 0, so it sorts
     * first in mine() and is never the latest message of a thread.
     */
    private fun fromDoc(doc: DocumentSnapshot): Message = Message(
        id = doc.id,
        threadId = doc.getString("threadId").orEmpty(),
        participants = (doc.get("participants") as? List<*>)?.filterIsInstance<String>().orEmpty(),
        fromToken = doc.getString("fromToken").orEmpty(),
        fromName = doc.getString("fromName").orEmpty(),
        toToken = doc.getString("toToken").orEmpty(),
        toName = doc.getString("toName").orEmpty(),
        body = doc.getString("body").orEmpty(),
        createdAt = doc.getLong("createdAt") ?: 0L,
        channel = doc.getString("channel") ?: "app"
    )

    // ── Fetching ────────────────────────────────────────────────────────────

    // Every message involving the signed-in user (sent or received), oldest-first.
    // A message without a `channel` field is read as "app".
    suspend fun mine(): List<Message> = try {
        val me = myToken()
        // Returns empty without a query when the user is unlinked, and without clearing any
        // recorded error. The error is cleared only after a successful fetch.
        if (me.isBlank()) emptyList()
        else db.collection(COLLECTION)
            .whereArrayContains("participants", me)
            .get().await().documents.map(::fromDoc)
            .sortedBy { it.createdAt }
            .also { PeyvErrors.clear() }
    } catch (e: Exception) { PeyvErrors.record("messages", e); emptyList() }

    // Collapses the user's message list into one thread per counterpart, newest-first,
    // each carrying the latest message's body/time and whether it was sent by me.
    fun threadsOf(messages: List<Message>, me: String): List<MessageThread> =
        messages.groupBy { it.threadId }
            .mapNotNull { (_, msgs) ->
                msgs.maxByOrNull { it.createdAt }?.let { last ->
                    MessageThread(
                        threadId = last.threadId,
                        otherToken = last.otherToken(me),
                        otherName = last.otherName(me),
                        lastBody = last.body,
                        lastAt = last.createdAt,
                        lastFromMe = last.fromToken == me
                    )
                }
            }
            .sortedByDescending { it.lastAt }

    // ── Sending ─────────────────────────────────────────────────────────────

    suspend fun send(to: MessageContact, body: String, fromName: String, channel: String = "app"): Boolean = try {
        val me = myToken()
        // A blank token means the user has no linked record, so nothing is written. A
        // whitespace-only body is rejected here, which means the trimmed body stored below is
        // never empty.
        if (me.isBlank() || body.isBlank()) false
        else {
            // threadIdFor sorts the pair, so "teacher:7" writing to "admin" and "admin" writing
            // back both give "admin|teacher:7". participants holds both tokens because mine()
            // finds messages by array-contains on that field.
            val data = mapOf(
                "threadId" to threadIdFor(me, to.token),
                "participants" to listOf(me, to.token),
                "fromToken" to me,
                "fromName" to fromName,
                "toToken" to to.token,
                "toName" to to.name,
                "body" to body.trim(),
                "createdAt" to System.currentTimeMillis(),
                "channel" to channel
            )
            db.collection(COLLECTION).add(data).await()
            true
        }
    } catch (e: Exception) { PeyvErrors.record("messages", e); false }

    // Sends the same message to several recipients (one write each). Returns the
    // count sent.
    suspend fun sendMany(recipients: List<MessageContact>, body: String, fromName: String, channel: String = "app"): Int {
        var sent = 0
        // Sends one at a time, each awaited. send() records a failure and returns false instead of
        // throwing, so the loop still reaches the remaining recipients. With 3 recipients and one
        // failure, the result is 2.
        recipients.forEach { if (send(it, body, fromName, channel)) sent++ }
        return sent
    }

    // ── Contacts ────────────────────────────────────────────────────────────

    // Who the signed-in user may message, based on role. Students, teachers and
    // parents always get the office first; the admin gets every teacher, student
    // and parent. The lists are derived from enrollments, classes and the
    // teacher's cohort.
    suspend fun contactsFor(user: AppUser?): List<MessageContact> {
        if (user == null) return emptyList()
        // The office has a blank name and one fixed token, so each user has exactly one thread
        // with the office.
        val office = MessageContact(ADMIN_TOKEN, "", "admin")
        return when (user.role) {
            "student" -> {
                val classIds = EnrollmentRepository.getByStudent(user.studentId).map { it.classId }.toSet()
                // Their teachers = the teachers of the classes they're enrolled in.
                val teachers = ClassRepository.getAll()
                    .filter { it.id in classIds && it.teacherId.isNotBlank() }
                    .map { MessageContact(teacherToken(it.teacherId), it.teacherName.ifBlank { it.name }, "teacher") }
                    .distinctBy { it.token }
                listOf(office) + teachers
            }
            "teacher" -> {
                val cohort = StudentRepository.getForTeacher(user.teacherId)
                // Students have no email here. The phone falls back to the parent's phone when the
                // student has none.
                val students = cohort.map {
                    MessageContact(
                        studentToken(it.id), it.fullName, "student", "",
                        it.phone.ifBlank { it.parentPhone }
                    )
                }
                // Their cohort students' parents, so a teacher can reach a child's
                // family directly (the same parent may be linked to several students).
                val parents = cohort
                    .flatMap { s -> s.parentIds.map { it to s.fullName } }
                    .distinctBy { it.first }
                    .mapNotNull { (pid, childName) ->
                        ParentRepository.getById(pid)?.let {
                            // distinctBy keeps the first (parent, child) pair, so an unnamed
                            // parent linked to two students is labelled with the first listed
                            // child's name.
                            MessageContact(parentToken(it.id), it.name.ifBlank { childName }, "parent", it.email, it.phone)
                        }
                    }
                listOf(office) + students + parents
            }
            "parent" -> {
                val children = ParentRepository.myChildren()
                // Enrollments of all children are merged into one set, so a teacher shared by two
                // children appears once after distinctBy on the token.
                val classIds = children.flatMap { EnrollmentRepository.getByStudent(it.id) }.map { it.classId }.toSet()
                val teachers = ClassRepository.getAll()
                    .filter { it.id in classIds && it.teacherId.isNotBlank() }
                    .map { MessageContact(teacherToken(it.teacherId), it.teacherName.ifBlank { it.name }, "teacher") }
                    .distinctBy { it.token }
                listOf(office) + teachers
            }
            "admin" -> {
                val teachers = TeacherRepository.getAll().map { MessageContact(teacherToken(it.id), it.name, "teacher", it.email, it.phone) }
                val students = StudentRepository.getAll().map { MessageContact(studentToken(it.id), it.fullName, "student", "", it.phone.ifBlank { it.parentPhone }) }
                val parents = ParentRepository.getAll().map { MessageContact(parentToken(it.id), it.name, "parent", it.email, it.phone) }
                // The admin list has no office entry, since the admin is the office.
                teachers + students + parents
            }
            else -> emptyList()
        }
    }
}
