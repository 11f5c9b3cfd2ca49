// Stand-in for the Facebook SDK's share result (v0.a_2): the id of the post, when the share screen
// gives one back.
package v0

class a_2(val postId: String?)
